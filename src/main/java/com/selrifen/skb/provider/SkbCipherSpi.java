/*
 * Adapts the JCE CipherSpi contract to the engine by turning an algorithm/mode/padding triple into
 * one engine CipherAlgorithm at init time. The triple starts from per-algorithm defaults and
 * changes through engineSetMode and engineSetPadding. Each engineInit overload records the IV or
 * engine parameters and then calls init, which picks the engine algorithm, checks it against the
 * operation mode, creates an engine Cipher for encryption or decryption and generates an IV where
 * one is required. Encryption and decryption happen in a single engineDoFinal call, since both
 * update methods throw. Wrapping and unwrapping bypass the engine Cipher and work on the keys'
 * secure data, so mode and padding must be set before engineInit.
 */
package com.selrifen.skb.provider;

import static com.selrifen.skb.Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_NONE;
import static com.selrifen.skb.Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC;
import static com.selrifen.skb.Cipher.CipherAlgorithm.*;
import static javax.crypto.Cipher.DECRYPT_MODE;
import static javax.crypto.Cipher.ENCRYPT_MODE;
import static javax.crypto.Cipher.PRIVATE_KEY;
import static javax.crypto.Cipher.SECRET_KEY;
import static javax.crypto.Cipher.UNWRAP_MODE;
import static javax.crypto.Cipher.WRAP_MODE;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Cipher.CipherAlgorithm;
import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;
import com.selrifen.skb.SecureData.DataFormat;
import com.selrifen.skb.SecureData.DataType;
import com.selrifen.skb.parameters.AesUnwrapParameters;
import com.selrifen.skb.parameters.AesWrapParameters;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * One instance holds the state left by its last engineInit (key, opmode, IV, engine algorithm and,
 * for encryption or decryption, the engine Cipher), and most engine calls read that state.
 */
final class SkbCipherSpi extends CipherSpi {
	// Sets of cipher capabilities
	private static final Set<Algo> BLOCK_CIPHERS = new HashSet<Algo>(Arrays.asList(Algo.AES, Algo.DES, Algo.DESEDE));
	/**
	 * Together with BLOCK_CIPHERS this decides whether an IV is read from init parameters or
	 * generated: only AES, DES and DESEDE in CBC or CTR get one, so ECB and CMLA run with a null
	 * IV.
	 */
	private static final Set<Mode> MODES_WITH_IV = new HashSet<Mode>(Arrays.asList(Mode.CBC, Mode.CTR));

	// Maps of default cipher state
	private static final Map<Algo, Mode> DEFAULT_MODE_MAP = new HashMap<Algo, Mode>();
	/**
	 * RSA is the only algorithm whose default padding is not NOPADDING, so a bare "RSA" request
	 * resolves to the PKCS#1 v1.5 engine algorithm.
	 */
	private static final Map<Algo, Pad> DEFAULT_PADDING_MAP = new HashMap<Algo, Pad>();

	static {
		// Create a default mode map from key algorithm to default mode
		DEFAULT_MODE_MAP.put(Algo.AES		 , Mode.ECB );
		DEFAULT_MODE_MAP.put(Algo.DES		 , Mode.ECB );
		DEFAULT_MODE_MAP.put(Algo.DESEDE     , Mode.ECB );
		// NONE is the only mode setSkbAlgorithm accepts for ECCELGAMAL and AESWRAP; for RSA it is
		// accepted alongside ECB and CMLA.
		DEFAULT_MODE_MAP.put(Algo.ECCELGAMAL , Mode.NONE);
		DEFAULT_MODE_MAP.put(Algo.RSA        , Mode.NONE);
		DEFAULT_MODE_MAP.put(Algo.AESWRAP    , Mode.NONE);

		// Create a default padding map from key algorithm to default padding
		// AES runs unpadded in the engine, so plain "AES" is AES/ECB/NoPadding.
		DEFAULT_PADDING_MAP.put(Algo.AES			, Pad.NOPADDING				 );
		DEFAULT_PADDING_MAP.put(Algo.DES			, Pad.NOPADDING				 );
		DEFAULT_PADDING_MAP.put(Algo.DESEDE			, Pad.NOPADDING				 );
		DEFAULT_PADDING_MAP.put(Algo.ECCELGAMAL		, Pad.NOPADDING				 );
		DEFAULT_PADDING_MAP.put(Algo.RSA			, Pad.PKCS1PADDING			 );
		DEFAULT_PADDING_MAP.put(Algo.AESWRAP		, Pad.NOPADDING				 );
	}

	// General constants for AES ciphers
	private static final List<Integer> AES_KEY_SIZES = Arrays.asList(128, 192, 256);
	/**
	 * Only ECB, CBC and CTR are keys here, so containsKey(mode) in setSkbAlgorithm sends exactly
	 * these AES modes through the padding and key-size checks, while CMLA is handled on its own.
	 */
	private static final Map<Mode, Map<Integer, CipherAlgorithm>> AES_SKB_ALGORITHM_MAP = new HashMap<Mode, Map<Integer,CipherAlgorithm>>();

	static {
		// Create an AES algorithm map from mode and key size to the SKB algorithm enumeration
		Map<Integer, CipherAlgorithm> ecbAlgDict = new HashMap<Integer, CipherAlgorithm>(); {
			ecbAlgDict.put(128, SKB_CIPHER_ALGORITHM_AES_128_ECB);
			ecbAlgDict.put(192, SKB_CIPHER_ALGORITHM_AES_192_ECB);
			ecbAlgDict.put(256, SKB_CIPHER_ALGORITHM_AES_256_ECB);
		}
		Map<Integer, CipherAlgorithm> cbcAlgDict = new HashMap<Integer, CipherAlgorithm>(); {
			cbcAlgDict.put(128, SKB_CIPHER_ALGORITHM_AES_128_CBC);
			cbcAlgDict.put(192, SKB_CIPHER_ALGORITHM_AES_192_CBC);
			cbcAlgDict.put(256, SKB_CIPHER_ALGORITHM_AES_256_CBC);
		}
		Map<Integer, CipherAlgorithm> ctrAlgDict = new HashMap<Integer, CipherAlgorithm>(); {
			ctrAlgDict.put(128, SKB_CIPHER_ALGORITHM_AES_128_CTR);
			ctrAlgDict.put(192, SKB_CIPHER_ALGORITHM_AES_192_CTR);
			ctrAlgDict.put(256, SKB_CIPHER_ALGORITHM_AES_256_CTR);
		}

		AES_SKB_ALGORITHM_MAP.put(Mode.ECB, ecbAlgDict);
		AES_SKB_ALGORITHM_MAP.put(Mode.CBC, cbcAlgDict);
		AES_SKB_ALGORITHM_MAP.put(Mode.CTR, ctrAlgDict);
	}

	// Cipher variables
	enum Algo {AES, DES, DESEDE, RSA, ECCELGAMAL, AESWRAP};
	/**
	 * engineSetMode and engineSetPadding parse caller strings with valueOf after upper-casing, so
	 * these constant names are the accepted spellings; "Cbc" becomes CBC, while
	 * "OAEPWithSHA-256AndMGF1Padding" fails because of the hyphen.
	 */
	private enum Mode {NONE, CBC, CTR, ECB, CMLA};
	/**
	 * PKCS5PADDING parses, but no branch in setSkbAlgorithm maps it, so a transformation using it
	 * fails at init; ISO10126PADDING is mapped only for AES in CBC mode.
	 */
	private enum Pad {NOPADDING, ISO10126PADDING, PKCS1PADDING, PKCS5PADDING, OAEPWITHMD5ANDMGF1PADDING,
		OAEPWITHSHA1ANDMGF1PADDING,OAEPWITHSHA224ANDMGF1PADDING,OAEPWITHSHA256ANDMGF1PADDING,
		OAEPWITHSHA384ANDMGF1PADDING,OAEPWITHSHA512ANDMGF1PADDING};

	/**
	 * Fixed at construction, while mode and padding can change until the next init, which reads
	 * them.
	 */
	private final Algo algorithm; // required
	private Mode mode;			  // optional based on algorithm
	private Pad padding;          // optional based on algorithm

	private AlgorithmParameters params;
	private byte[] iv;
	private int opmode;
	/**
	 * Set by setSkbAlgorithm to 16 for AES and 8 for DES and DESEDE; it stays 0 for the other
	 * algorithms and before any init, and it is the IV length that setRandomIv generates.
	 */
	private int blockSize;

	/**
	 * Created only in ENCRYPT_MODE and DECRYPT_MODE; wrap and unwrap do not use it.
	 */
	private Cipher cipher;
	private SkbSecureKey key;
	private CipherAlgorithm skbAlgorithm = null;
	/**
	 * Set only when the AlgorithmParameterSpec overload receives an SkbEcParameterSpec, and no
	 * init overload resets it, so it keeps its value across re-initialisations. It is passed to
	 * createCipher and, for ECCELGAMAL unwrap, used as the wrapping parameters.
	 */
	private com.selrifen.skb.parameters.CipherParameters skbParameters = null;

	SkbCipherSpi(final String algorithm) {
		SkbIntegrity.selfIntegrityChecking();
		// Upper-casing lets provider names such as "DESede" map to DESEDE; an unknown name makes
		// valueOf throw IllegalArgumentException here.
		this.algorithm = Algo.valueOf(algorithm.toUpperCase());
		this.mode = DEFAULT_MODE_MAP.get(this.algorithm);
		this.padding = DEFAULT_PADDING_MAP.get(this.algorithm);
	}

	/**
	 * Used only in exception messages, and it prints enum names, for example
	 * AES/CBC/ISO10126PADDING.
	 */
	private String getTransformation() {
		return String.format("%s/%s/%s", algorithm, mode, padding);
	}

	private void init(final int opmode, final Key key) throws InvalidKeyException {
		if (!(key instanceof SkbSecureKey)) {
			throw new InvalidKeyException("Unsupported key class: " + key.getClass());
		}
		// The key and opmode are stored before the try block because setSkbAlgorithm reads the key
		// size and verifyAlgorithmAndOpmode reads opmode.
		this.key = (SkbSecureKey) key;
		this.opmode = opmode;

		try { // sequence: set skb algorithm, verify that it is compatible with the opmode, and then initialize it
			// setSkbAlgorithm must run first because it sets skbAlgorithm and blockSize, which
			// verifyAlgorithmAndOpmode, initCipher and setRandomIv read.
			setSkbAlgorithm();
			verifyAlgorithmAndOpmode();
			initCipher();
		} catch (final Exception e) {
			// Every failure, including a NoSuchAlgorithmException or NoSuchPaddingException for an
			// unmapped transformation, reaches the caller as an InvalidKeyException with the
			// original as its cause.
			throw new InvalidKeyException(e);
		}
		// Kept outside the try so its own InvalidKeyException is not wrapped a second time.
		setRandomIv();
	}

	/**
	 * Rejects key classes per opmode and, for encryption and decryption only, creates the engine
	 * Cipher with the matching direction. An opmode outside the four cases never reaches here,
	 * because verifyAlgorithmAndOpmode throws for it first.
	 */
	private void initCipher() throws Exception {
		switch(opmode) {
		case WRAP_MODE: // always use ECB and NoPadding
			if (this.key instanceof PrivateKey) {
				throw new InvalidKeyException("Unsupported wrapping key class: " + this.key.getClass());
			}
			break;
		case UNWRAP_MODE: // always use ECB and NoPadding
			if (this.key instanceof PublicKey) {
				throw new InvalidKeyException("Unsupported unwrapping key class: " + this.key.getClass());
			}
			break;
		case ENCRYPT_MODE:
			if (this.key instanceof PrivateKey) {
				throw new InvalidKeyException("Unsupported encryption key class: " + this.key.getClass());
			}
			this.cipher = Engine.createCipher(
					skbAlgorithm, 
					com.selrifen.skb.Cipher.CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT,
					0, 
					skbParameters, 
					key.getSecureData());
			break;
		case DECRYPT_MODE:
			if (this.key instanceof PublicKey) {
				throw new InvalidKeyException("Unsupported decryption key class: " + this.key.getClass());
			}
			this.cipher = Engine.createCipher(
					skbAlgorithm, 
					com.selrifen.skb.Cipher.CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT,
					0, 
					skbParameters, 
					key.getSecureData());
			break;
		}
	}

	/**
	 * For example, AES/CBC in ENCRYPT_MODE initialised without an IV gets 16 random engine bytes,
	 * which engineGetIV returns so the caller can keep them for decryption. In DECRYPT_MODE a
	 * missing IV is an error instead.
	 */
	private void setRandomIv() throws InvalidKeyException {
		if (iv == null && MODES_WITH_IV.contains(mode)) {
			if (opmode == DECRYPT_MODE || !BLOCK_CIPHERS.contains(algorithm)) {
				throw new InvalidKeyException("No IV specified for decryption");
			} else {
				try {
					iv = Engine.getRandomBytes(blockSize);
				} catch (Exception e) {
					throw new RuntimeException("Failed to get Random Bytes from SKB library", e);
				}
			}
		}
	}

	/**
	 * Resolves the engine algorithm from algorithm, mode, padding and, for AES, the key size. Any
	 * combination that no branch matches leaves skbAlgorithm null and ends in
	 * NoSuchAlgorithmException.
	 */
	private void setSkbAlgorithm() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
		skbAlgorithm = null;
		switch (algorithm) {
		case AES:
			blockSize = 16;
			if (AES_SKB_ALGORITHM_MAP.containsKey(mode)) {
				// Only NOPADDING, or ISO10126PADDING together with CBC, gets past this check.
				if (padding != Pad.NOPADDING && !(mode == Mode.CBC && padding == Pad.ISO10126PADDING)) {
					throw new NoSuchPaddingException("Unsupported padding for AES transformation: " + getTransformation());
				} else {
					// The key size is reported in bytes: a 24-byte key gives 192 and, with CBC,
					// AES_192_CBC, while a 20-byte key gives 160 and is rejected.
					int keySize = key.getSize()*8;
					if (AES_KEY_SIZES.contains(keySize)) {
						skbAlgorithm = AES_SKB_ALGORITHM_MAP.get(mode).get(keySize);
					} else {
						throw new InvalidKeyException("Invalid AES key size: " + keySize);
					}
				}
			} else if (mode == Mode.CMLA && padding == Pad.NOPADDING) {
				// CMLA accepts only NOPADDING; AES in mode NONE, or CMLA with other padding, falls
				// through to the null check below.
				skbAlgorithm = SKB_CIPHER_ALGORITHM_AES_CMLA;
			}
			break;
		case DES:
			blockSize = 8;
			if (mode == Mode.ECB && padding == Pad.NOPADDING) {
				skbAlgorithm = SKB_CIPHER_ALGORITHM_DES_ECB;
			} else if (mode == Mode.CBC && padding == Pad.NOPADDING) {
				skbAlgorithm = SKB_CIPHER_ALGORITHM_DES_CBC;
			}
			break;
		case DESEDE:
			blockSize = 8;
			if (mode == Mode.ECB && padding == Pad.NOPADDING) {
				skbAlgorithm = SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB;
			} else if (mode == Mode.CBC && padding == Pad.NOPADDING) {
				skbAlgorithm = SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC;
			}
			break;
		case RSA:
			// RSA accepts CMLA without padding, or NONE or ECB with one of the listed paddings;
			// ISO10126PADDING, PKCS5PADDING or any other mode leaves skbAlgorithm null.
			if (mode == Mode.CMLA && padding == Pad.NOPADDING) {
				skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA_CMLA;
			} else if ((mode==Mode.NONE) || (mode==Mode.ECB)) {
				if (padding == Pad.NOPADDING)
					skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA;
				else if (padding == Pad.PKCS1PADDING)
					skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA_1_5;
				else if (padding == Pad.OAEPWITHMD5ANDMGF1PADDING)
					skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5; 
				else if (padding == Pad.OAEPWITHSHA1ANDMGF1PADDING)
					skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA_OAEP; 
				else if (padding == Pad.OAEPWITHSHA224ANDMGF1PADDING)
					skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224; 
				else if (padding == Pad.OAEPWITHSHA256ANDMGF1PADDING)
					skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256; 
				else if (padding == Pad.OAEPWITHSHA384ANDMGF1PADDING)
					skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384; 
				else if (padding == Pad.OAEPWITHSHA512ANDMGF1PADDING)
					skbAlgorithm = SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512; 
			}
			break;
		case ECCELGAMAL:
			if (mode == Mode.NONE && padding == Pad.NOPADDING) {
				skbAlgorithm = SKB_CIPHER_ALGORITHM_ECC_ELGAMAL;
			}
			break;
		case AESWRAP:
			if (mode == Mode.NONE && padding == Pad.NOPADDING) {
				skbAlgorithm = SKB_CIPHER_ALGORITHM_NIST_AES;
			}
			break;
		default:
			break;
		}

		if (skbAlgorithm == null) {
			throw new NoSuchAlgorithmException("Unsupported cipher transformation: " + getTransformation());
		}
	}

	/**
	 * Narrows, per opmode, the transformations that setSkbAlgorithm already accepted.
	 * AES/CBC/ISO10126PADDING works only for wrap and unwrap, RSA, ECCELGAMAL and AESWRAP cannot
	 * encrypt, and CMLA modes cannot decrypt.
	 */
	private void verifyAlgorithmAndOpmode() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
		switch (opmode) {
		case WRAP_MODE:
			// Wrapping needs AESWRAP or AES with ISO10126PADDING, and setSkbAlgorithm allows that
			// padding only in CBC mode.
			if ((algorithm == Algo.AES     && padding == Pad.ISO10126PADDING) || 
				(algorithm == Algo.AESWRAP)) {
					break;
			} else {
				throw new NoSuchAlgorithmException("Unsupported cipher transformation for WRAP_MODE: " + getTransformation());
			}
		case UNWRAP_MODE:
			if ((algorithm == Algo.AES) || // AES KeyWrap
				(algorithm == Algo.RSA) ||  // RSA
				(skbAlgorithm == SKB_CIPHER_ALGORITHM_RSA_CMLA) || // RSA CMLA
				(algorithm == Algo.ECCELGAMAL) || // ElGamal Unwrap
				(algorithm == Algo.AESWRAP) ) {// AES UnWrap
				break;
			} else {
				throw new NoSuchAlgorithmException("Unsupported cipher transformation for UNWRAP_MODE: " + getTransformation());
			}
		case ENCRYPT_MODE:
			if ((algorithm == Algo.DES    || // DES Encrypt
				 algorithm == Algo.DESEDE || // DESEDE Encrypt
				(algorithm == Algo.AES  && padding == Pad.NOPADDING)) ) {// AES Encrypt
				break;
			} else {
				throw new NoSuchAlgorithmException("Unsupported cipher transformation for ENCRYPT_MODE: " + getTransformation());
			}
		case DECRYPT_MODE:
			if ((algorithm == Algo.DES    || // DES Decrypt
				 algorithm == Algo.DESEDE || // DESEDE Decrypt
				(algorithm == Algo.AES    && mode != Mode.CMLA  && padding == Pad.NOPADDING) || // AES Decrypt
				(algorithm == Algo.RSA    && mode != Mode.CMLA) || // RSA w/out CMLA Decrypt
				(algorithm == Algo.ECCELGAMAL) || // ELGAMAL Decrypt
				(algorithm == Algo.AESWRAP)) ) {// AES UnWrap
				break;
			} else {
				throw new NoSuchAlgorithmException("Unsupported cipher transformation for DECRYPT_MODE: " + getTransformation());
			}
		default:
			// Any opmode other than the four Cipher constants ends here, and init reports it as an
			// InvalidKeyException.
			throw new IllegalStateException("Invalid operation mode: " + opmode);
		}
	}

	/**
	 * Used only by engineUnwrap to match the caller's wrappedKeyType against the key family
	 * implied by the algorithm name.
	 */
	private void verifyCipherType(final int expected, final int actual) throws InvalidKeyException {
		if (expected != actual) {
			throw new InvalidKeyException("Invalid unwrap key type: " + actual);
		}
	}

	/**
	 * Sends the whole input and the current IV to the engine in one call. The iv field is not
	 * changed here, so a second doFinal without re-init passes the same IV again, and any engine
	 * failure becomes an unchecked RuntimeException.
	 */
	@Override
	protected int engineDoFinal(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset) {
		try {
			return cipher.processBuffer(input, inputOffset, inputLen, iv, output, outputOffset);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Allocates engineGetOutputSize bytes and trims the result to the length the engine reports.
	 * With a 2048-bit RSA key the buffer is (2048+7)/8+1 = 257 bytes, and a 256-byte result is
	 * copied into a 256-byte array.
	 */
	@Override
	protected byte[] engineDoFinal(final byte[] input, final int inputOffset, final int inputLen) {
		byte[] buffer = new byte[engineGetOutputSize(inputLen)];
		final int length = engineDoFinal(input, inputOffset, inputLen, buffer, 0);
		if (length < buffer.length) {
			final byte[] resizedBytes = new byte[length];
			System.arraycopy(buffer, 0, resizedBytes, 0, resizedBytes.length);
			buffer = resizedBytes;
		}
		return buffer;
	}

	@Override
	protected int engineGetBlockSize() {
		return blockSize;
	}

	/**
	 * Returns the field itself, not a copy; it is null for ECB, CMLA and the non-block algorithms.
	 */
	@Override
	protected byte[] engineGetIV() {
		return iv;
	}

	/**
	 * RSA public keys report their modulus bits and EC public keys the field size of their curve,
	 * for example 256 for a 256-bit prime field. An SkbSecureKey reports its byte size times
	 * eight, and a size of zero or less falls through to the exception.
	 */
	@Override
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		if (key instanceof RSAPublicKey) {
			return ((RSAPublicKey)key).getModulus().bitLength();
		} else if (key instanceof ECPublicKey) {
			ECPublicKey ecKey =  (ECPublicKey) key;
			ECParameterSpec params = ecKey.getParams();

			if (params != null) {
				return params.getCurve().getField().getFieldSize();
			} else {
				// implicit ca is not yet supported
				throw new RuntimeException("No implicitly CA ECC parameters specified in SkbProvider");
			}

		} else if (key instanceof SkbSecureKey) {
			int keySize = ((SkbSecureKey) key).getSize();
			if (keySize > 0) {
				return keySize * 8;
			}
		}
		throw new InvalidKeyException("Unsupported key class: " + key.getClass());
	}

	/**
	 * Padded block ciphers, when not decrypting, round up to the next full block and add a whole
	 * block when the input is already aligned: with a block of 16, 20 bytes give 32 and 32 give
	 * 48. ECCELGAMAL uses the key's byte size and RSA the key's byte length plus one. Any
	 * exception, such as one from engineGetKeySize, comes out as a RuntimeException.
	 */
	@Override
	protected int engineGetOutputSize(final int inputLen) {
		try {
			switch (algorithm) {
			case AES:
			case DES:
			case DESEDE:
			case AESWRAP:				
				if (padding == Pad.NOPADDING || opmode == DECRYPT_MODE) {
					return inputLen;
				} else {
					return inputLen + blockSize - (inputLen % blockSize);
				}
			case ECCELGAMAL:
				return key.getSize();
			case RSA:
				return (engineGetKeySize(key) + 7) / 8 + 1;
			}
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

		throw new IllegalStateException("Invalid call to engineGetOutputSize(). Please report the issue. Opmode: " + opmode + ", transformation: " + getTransformation());
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		return params;
	}

	/**
	 * Only block ciphers in CBC or CTR take an IV from the parameters; for anything else the
	 * object is just kept for engineGetParameters. The mode is read here, so it must be set before
	 * init.
	 */
	@Override
	protected void engineInit(final int opmode, final Key key, final AlgorithmParameters params, final SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		iv = null;
		this.params = params;
		if (params != null && BLOCK_CIPHERS.contains(algorithm) && MODES_WITH_IV.contains(mode)) {
			try {
				iv = params.getParameterSpec(IvParameterSpec.class).getIV();
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
			}
		}
		init(opmode, key);
	}

	/**
	 * Clears any IV and parameters from an earlier init so that setRandomIv decides afresh.
	 */
	@Override
	protected void engineInit(final int opmode, final Key key, final SecureRandom random) throws InvalidKeyException {
		iv = null;
		this.params = null;
		init(opmode, key);
	}

	/**
	 * Unlike the AlgorithmParameters overload, this one leaves engineGetParameters returning null.
	 * An SkbEcParameterSpec supplies engine ECC parameters; otherwise the spec is ignored unless
	 * the cipher is a block cipher in CBC or CTR, where it must be an IvParameterSpec.
	 */
	@Override
	protected void engineInit(final int opmode, final Key key, final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		iv = null;
		this.params = null;

		if(params instanceof SkbEcParameterSpec) {
			this.skbParameters = ((SkbEcParameterSpec) params).getEccParameters();
		}

		if (params != null && BLOCK_CIPHERS.contains(algorithm) && MODES_WITH_IV.contains(mode)) {
			if (!(params instanceof IvParameterSpec)) {
				throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
			}
			iv = ((IvParameterSpec) params).getIV();
		}

		init(opmode, key);
	}

	/**
	 * An unknown mode string becomes the NoSuchAlgorithmException the JCE expects, and the new
	 * mode only takes effect at the next init.
	 */
	@Override
	protected void engineSetMode(final String mode) throws NoSuchAlgorithmException {
		try {
			this.mode = Mode.valueOf(mode.toUpperCase());
		} catch (final Exception e) {
			throw new NoSuchAlgorithmException("Unsupported cipher mode: " + mode);
		}
	}

	/**
	 * "NoPadding" becomes NOPADDING. The name is only checked against Pad here, and whether the
	 * algorithm supports it is decided at init.
	 */
	@Override
	protected void engineSetPadding(final String padding) throws NoSuchPaddingException {
		try {
			this.padding = Pad.valueOf(padding.toUpperCase());
		} catch (final Exception e) {
			throw new NoSuchPaddingException("Unsupported cipher padding: " + padding);
		}
	}

	/**
	 * Maps the wrapped key's algorithm name to an engine data type and format, checks
	 * wrappedKeyType against it, and unwraps with the init key and the engine algorithm chosen at
	 * init. It returns a private-key object for the RSA and EC families and a secret-key object
	 * otherwise. The name goes to valueOf without upper-casing, so its case must match.
	 */
	@Override
	protected Key engineUnwrap(final byte[] wrappedKey, final String wrappedKeyAlgorithm, final int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
		final SkbSlicing.Algo algo = SkbSlicing.Algo.valueOf(wrappedKeyAlgorithm); // throws exception if wrapped key algorithm is not a JCE algorithm
		final DataType dataType;
		final DataFormat dataFormat;

		switch(algo) {
		case AES:
		case AES256:
		case AES192:
		case AES128:
		case DES:
			verifyCipherType(SECRET_KEY, wrappedKeyType);
			dataType = DataType.SKB_DATA_TYPE_BYTES;
			dataFormat = DataFormat.SKB_DATA_FORMAT_RAW;
			break;
		case RSA:
			verifyCipherType(PRIVATE_KEY, wrappedKeyType);
			dataType = DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY;
			dataFormat = DataFormat.SKB_DATA_FORMAT_PKCS8;
			break;
		case EC: //ECCELGAMAL want EC to go to SKB_DATA_FORMAT_ECC_BINARY
		case ECDSA:
		case ECDH:
			verifyCipherType(PRIVATE_KEY, wrappedKeyType);
			dataType = DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY;
			dataFormat = DataFormat.SKB_DATA_FORMAT_ECC_BINARY;
			break;
		default:
			throw new NoSuchAlgorithmException("Unsupported wrapped key algorithm: " + wrappedKeyAlgorithm);
		}

		SecureData secureData;
		com.selrifen.skb.parameters.WrappingParameters parms = null;
		// Wrapped RSA keys always get null wrapping parameters. For other keys, AES in CBC picks
		// the engine CBC padding type from the cipher padding, and ECCELGAMAL reuses
		// skbParameters, which is null unless init received an SkbEcParameterSpec.
		if (algo != SkbSlicing.Algo.RSA) {
			if (algorithm == Algo.AES && mode == Mode.CBC) {
				if (padding == Pad.ISO10126PADDING) {
					parms = new AesUnwrapParameters(SKB_CBC_PADDING_TYPE_XMLENC);
				} else if (padding == Pad.NOPADDING) {
					parms = new AesUnwrapParameters(SKB_CBC_PADDING_TYPE_NONE);
				}
			} else if (algorithm == Algo.ECCELGAMAL) {
				parms = (com.selrifen.skb.parameters.WrappingParameters) skbParameters;
			}
		} 
		try {
			secureData = Engine.createDataFromWrapped(wrappedKey, dataType, dataFormat, skbAlgorithm, parms, key.getSecureData());
			// The adjustment step is skipped for AESWRAP and for any padding other than NOPADDING,
			// such as AES/CBC/ISO10126PADDING.
			if (algorithm != Algo.AESWRAP && padding == Pad.NOPADDING) {
				secureData = SkbSlicing.adjustSecureData(algo, secureData);
			}
			
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

		if (algo == SkbSlicing.Algo.RSA || SkbSlicing.isEC(algo)) {
			return new SkbPrivateKey(SkbSlicing.getAlgoTypeStr(algo), secureData);
		}
		else {
			return new SkbSecretKey(SkbSlicing.getAlgoTypeStr(algo), secureData);
		}
	}

	/**
	 * Callers must therefore pass the whole message to doFinal in one call.
	 */
	@Override
	protected int engineUpdate(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset) throws ShortBufferException {
		// There is no current mechanism to store the state of the cipher in SKB in a portable way
		throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
	}

	@Override
	protected byte[] engineUpdate(final byte[] input, final int inputOffset, final int inputLen) {
		// There is no current mechanism to store the state of the cipher in SKB in a portable way
		throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
	}

	/**
	 * After the WRAP_MODE check, the cipher is either AES/CBC/ISO10126PADDING or AESWRAP. For the
	 * former, its IV (supplied or generated at init) goes into AesWrapParameters; for AESWRAP the
	 * IV is null, so the parameters are null. The engine call is made on the argument key's secure
	 * data, with the engine algorithm and the init key's secure data as inputs.
	 */
	@Override
	protected byte[] engineWrap(final Key key) throws InvalidKeyException {
		if (!(key instanceof SkbSecureKey)) {
			throw new InvalidKeyException("Unsupported wrapping key class: " + key.getClass());
		}

		final SkbSecureKey wrappingKey = (SkbSecureKey) key;
		// The init key's algorithm is upper-cased, so "aes" and "AES" both pass the check below.
		final Algo unwrappedAlgorithm = Algo.valueOf(this.key.getAlgorithm().toUpperCase());

		switch (unwrappedAlgorithm) {
		case AES:
			// currently the only support case, break is below
			break;
		default:
			throw new InvalidKeyException("Unsupported wrapping key algorithm: " + this.key.getAlgorithm());
		}

		try {
			com.selrifen.skb.parameters.WrappingParameters parms = 
					(iv != null && mode != Mode.CTR) ? new AesWrapParameters(iv) : null;
			return wrappingKey.getSecureData().wrap(this.skbAlgorithm, parms, this.key.getSecureData());
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}
}
