// Stand-in for the SKB engine that SkbCipherSpi calls: its operations done over javax.crypto, with
// keys held inside SecureData; CMLA and ECC-ElGamal end in the error for an unsupported algorithm.
package com.selrifen.skb;

import com.selrifen.skb.parameters.AesUnwrapParameters;
import com.selrifen.skb.parameters.AesWrapParameters;
import com.selrifen.skb.parameters.CipherParameters;
import com.selrifen.skb.parameters.WrappingParameters;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The engine's entry points. */
public class Engine {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static Cipher createCipher(Cipher.CipherAlgorithm algorithm, Cipher.CipherDirection direction, int flags,
                                      CipherParameters parameters, SecureData key) throws SkbException {
        supported(algorithm);
        return new Cipher(algorithm, direction, key);
    }

    public static byte[] getRandomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * Key material that the caller brings in plain form: raw bytes, or a PKCS#8 private key. The
     * provider's caller hands its first keys in this way.
     */
    public static SecureData createDataFromPlain(byte[] data, SecureData.DataType type, SecureData.DataFormat format) {
        return new SecureData(data, type, format);
    }

    /** Unwraps a key with the unwrapping key and keeps it as secure data of the given type. */
    public static SecureData createDataFromWrapped(byte[] wrapped, SecureData.DataType type, SecureData.DataFormat format,
                                                   Cipher.CipherAlgorithm algorithm, WrappingParameters parameters, SecureData unwrappingKey) throws SkbException {
        supported(algorithm);
        try {
            byte[] plain;
            if (algorithm == Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES) {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AESWrap");
                cipher.init(javax.crypto.Cipher.UNWRAP_MODE, javaKey(unwrappingKey, algorithm));
                plain = cipher.unwrap(wrapped, "AES", javax.crypto.Cipher.SECRET_KEY).getEncoded();
            } else if (algorithm.usesIv() && algorithm.transformation.startsWith("AES/CBC")) {
                // The IV leads the wrapped key; XML encryption pads it as ISO 10126 does.
                boolean xmlenc = parameters instanceof AesUnwrapParameters
                        && ((AesUnwrapParameters) parameters).getPadding() == Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC;
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(xmlenc ? "AES/CBC/ISO10126Padding" : "AES/CBC/NoPadding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javaKey(unwrappingKey, algorithm), new IvParameterSpec(wrapped, 0, 16));
                plain = cipher.doFinal(wrapped, 16, wrapped.length - 16);
            } else {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm.transformation);
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javaKey(unwrappingKey, algorithm));
                plain = cipher.doFinal(wrapped);
            }
            return new SecureData(plain, type, format);
        } catch (Exception e) {
            throw new SkbException(SkbException.SKB_ERROR_CRYPTO, "Unwrapping with " + algorithm + " failed", e);
        }
    }

    static byte[] wrap(SecureData key, Cipher.CipherAlgorithm algorithm, WrappingParameters parameters, SecureData wrappingKey) throws SkbException {
        supported(algorithm);
        try {
            if (algorithm == Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES) {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AESWrap");
                cipher.init(javax.crypto.Cipher.WRAP_MODE, javaKey(wrappingKey, algorithm));
                return cipher.wrap(new SecretKeySpec(key.data, "AES"));
            }
            if (algorithm.transformation.startsWith("AES/CBC") && parameters instanceof AesWrapParameters) {
                byte[] iv = ((AesWrapParameters) parameters).getIv();
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/ISO10126Padding");
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, javaKey(wrappingKey, algorithm), new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(key.data);
                byte[] wrapped = Arrays.copyOf(iv, iv.length + body.length);
                System.arraycopy(body, 0, wrapped, iv.length, body.length);
                return wrapped;
            }
        } catch (Exception e) {
            throw new SkbException(SkbException.SKB_ERROR_CRYPTO, "Wrapping with " + algorithm + " failed", e);
        }
        throw new SkbException(SkbException.SKB_ERROR_NOT_SUPPORTED, "Wrapping with " + algorithm + " is not supported", null);
    }

    static Key javaKey(SecureData key, Cipher.CipherAlgorithm algorithm) throws SkbException {
        if (key.type == SecureData.DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY) {
            return key.rsaKey();
        }
        String name = algorithm.transformation.split("/")[0];
        return new SecretKeySpec(key.data, name.equals("AESWrap") ? "AES" : name);
    }

    private static void supported(Cipher.CipherAlgorithm algorithm) throws SkbException {
        if (algorithm == null || algorithm.transformation == null) {
            throw new SkbException(SkbException.SKB_ERROR_NOT_SUPPORTED, "The algorithm " + algorithm + " is not supported", null);
        }
    }
}
