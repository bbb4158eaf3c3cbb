/*
 * Tests the SkbProvider JCE provider against the JDK's own providers. Block ciphers must give the
 * same ciphertext and decrypt back, RSA must decrypt what the JDK encrypts, and AES keys must wrap
 * and unwrap. Unsupported opmode and key pairings must be refused at init, and a second init must
 * take its own IV. Provider keys are built from plain bytes through Engine.createDataFromPlain and
 * wrapped in SkbSecretKey or SkbPrivateKey, while the same bytes go into SecretKeySpec or the JDK
 * key pair for the reference side; jdk and skb differ only in the provider Cipher.getInstance
 * uses.
 */
package com.selrifen.skb.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;
import com.selrifen.skb.SkbException;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SkbProviderTest {
    /**
     * One provider instance is passed straight to Cipher.getInstance, so it need not be registered
     * with Security.
     */
    private static final SkbProvider PROVIDER = new SkbProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * A single 1024-bit RSA pair is generated once for the class and shared by every test, since
     * key generation is slow.
     */
    private static final KeyPair RSA = rsa();

    private static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static SkbSecretKey secret(String algorithm, byte[] bytes) {
        return new SkbSecretKey(algorithm, Engine.createDataFromPlain(bytes, SecureData.DataType.SKB_DATA_TYPE_BYTES, SecureData.DataFormat.SKB_DATA_FORMAT_RAW));
    }

    /**
     * The provider's private key is made from the PKCS#8 encoding of the same private key the JDK
     * uses, so both sides decrypt with one key.
     */
    private static SkbPrivateKey rsaPrivate() {
        return new SkbPrivateKey("RSA", Engine.createDataFromPlain(RSA.getPrivate().getEncoded(),
                SecureData.DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY, SecureData.DataFormat.SKB_DATA_FORMAT_PKCS8));
    }

    private static byte[] jdk(String transformation, int mode, Key key, AlgorithmParameterSpec spec, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key, spec);
        return cipher.doFinal(input);
    }

    private static byte[] skb(String transformation, int mode, Key key, AlgorithmParameterSpec spec, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation, PROVIDER);
        cipher.init(mode, key, spec);
        return cipher.doFinal(input);
    }

    @Test
    public void blockCiphersGiveTheJdksResultAndRoundTrip() throws Exception {
        // Each row gives transformation, key algorithm and key length in bytes; AES runs with 16,
        // 24 and 32-byte keys, DES with 8 and DESede with 24.
        String[][] cases = {{"AES/ECB/NoPadding", "AES", "16"}, {"AES/ECB/NoPadding", "AES", "32"}, {"AES/CBC/NoPadding", "AES", "24"},
            {"AES/CTR/NoPadding", "AES", "16"}, {"DES/ECB/NoPadding", "DES", "8"}, {"DES/CBC/NoPadding", "DES", "8"},
            {"DESede/ECB/NoPadding", "DESede", "24"}, {"DESede/CBC/NoPadding", "DESede", "24"}};
        for (String[] c : cases) {
            byte[] keyBytes = random(Integer.parseInt(c[2]));
            // 32 bytes is a whole number of both 8-byte and 16-byte blocks, as NoPadding needs.
            byte[] plain = random(32);
            // ECB takes no IV; CBC and CTR get a random IV of the block size, 16 bytes for AES and
            // 8 for DES and DESede.
            IvParameterSpec iv = c[0].contains("ECB") ? null : new IvParameterSpec(random(c[1].equals("AES") ? 16 : 8));
            byte[] encrypted = skb(c[0], Cipher.ENCRYPT_MODE, secret(c[1], keyBytes), iv, plain);
            assertArrayEquals(c[0], jdk(c[0], Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, c[1]), iv, plain), encrypted);
            assertArrayEquals(c[0], plain, skb(c[0], Cipher.DECRYPT_MODE, secret(c[1], keyBytes), iv, encrypted));
        }

        // Plain "AES" takes the provider's defaults, ECB without padding.
        byte[] keyBytes = random(16);
        byte[] plain = random(32);
        assertArrayEquals(jdk("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), null, plain),
                skb("AES", Cipher.ENCRYPT_MODE, secret("AES", keyBytes), null, plain));
    }

    @Test
    public void rsaDecryptsWhatTheJdkEncrypts() throws Exception {
        byte[] message = random(32);
        for (String t : new String[] {"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "RSA/ECB/NoPadding"}) {
            // The reference is the JDK's own decryption of the same ciphertext, not the message,
            // so each padding mode is checked against JDK output.
            byte[] encrypted = jdk(t, Cipher.ENCRYPT_MODE, RSA.getPublic(), null, message);
            // The provider names the OAEP digests without a hyphen.
            assertArrayEquals(t, jdk(t, Cipher.DECRYPT_MODE, RSA.getPrivate(), null, encrypted),
                    skb(t.replace("SHA-", "SHA"), Cipher.DECRYPT_MODE, rsaPrivate(), null, encrypted));
        }
    }

    @Test
    public void keysAreWrappedAndUnwrapped() throws Exception {
        byte[] kekBytes = random(16);
        byte[] keyBytes = random(16);
        byte[] block = random(16);
        // The block encrypted under the original key; every unwrapped key must reproduce it.
        byte[] expected = jdk("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), null, block);

        Cipher wrap = Cipher.getInstance("AESWrap", PROVIDER);
        wrap.init(Cipher.WRAP_MODE, secret("AES", kekBytes));
        byte[] wrapped = wrap.wrap(secret("AES", keyBytes));
        Cipher jdkWrap = Cipher.getInstance("AESWrap");
        jdkWrap.init(Cipher.WRAP_MODE, new SecretKeySpec(kekBytes, "AES"));
        // AESWrap output is fixed for a given key-encryption key and key, so the provider's bytes
        // must equal the JDK's.
        assertArrayEquals(jdkWrap.wrap(new SecretKeySpec(keyBytes, "AES")), wrapped);

        // ISO10126 padding fills with random bytes, so only the unwrap below checks this wrapping.
        Cipher cbc = Cipher.getInstance("AES/CBC/ISO10126Padding", PROVIDER);
        cbc.init(Cipher.WRAP_MODE, secret("AES", kekBytes), new IvParameterSpec(random(16)));
        byte[] cbcWrapped = cbc.wrap(secret("AES", keyBytes));

        Cipher rsaUnwrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding", PROVIDER);
        rsaUnwrap.init(Cipher.UNWRAP_MODE, rsaPrivate());
        Cipher jdkRsaWrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        jdkRsaWrap.init(Cipher.WRAP_MODE, RSA.getPublic());

        // The unwrapped keys come from the provider's AESWrap, its CBC wrapping, and an RSA-OAEP
        // unwrap of a key the JDK wrapped with the public key.
        Key[] unwrapped = {
            unwrap("AESWrap", null, kekBytes, wrapped),
            unwrap("AES/CBC/ISO10126Padding", new IvParameterSpec(new byte[16]), kekBytes, cbcWrapped),
            rsaUnwrap.unwrap(jdkRsaWrap.wrap(new SecretKeySpec(keyBytes, "AES")), "AES128", Cipher.SECRET_KEY)};
        for (Key key : unwrapped) {
            // Although unwrapped as "AES128", each key must report AES and encrypt the block as
            // the original key did.
            assertEquals("AES", key.getAlgorithm());
            assertArrayEquals(expected, skb("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null, block));
        }
    }

    private static Key unwrap(String transformation, IvParameterSpec iv, byte[] kek, byte[] wrapped) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation, PROVIDER);
        cipher.init(Cipher.UNWRAP_MODE, secret("AES", kek), iv);
        return cipher.unwrap(wrapped, "AES128", Cipher.SECRET_KEY);
    }

    @Test
    public void eachTransformationRefusesTheOpmodesItDoesNotDo() throws Exception {
        Object[][] refused = {{"AES/ECB/NoPadding", Cipher.WRAP_MODE, secret("AES", random(16))},
            {"AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, secret("AES", random(16))},
            {"RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, rsaPrivate()},
            {"AES/CBC/NoPadding", Cipher.DECRYPT_MODE, secret("AES", random(16))},
            {"AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, secret("AES", random(10))},
            {"ECCElGamal", Cipher.DECRYPT_MODE, new SkbPrivateKey("EC", Engine.createDataFromPlain(random(32),
                    SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY, SecureData.DataFormat.SKB_DATA_FORMAT_ECC_BINARY))}};
        for (Object[] r : refused) {
            try {
                // Each pairing must fail at init with InvalidKeyException: wrapping with plain
                // ECB, PKCS5 padding, RSA encryption with a private key, CBC decryption with no
                // IV, a 10-byte AES key, and ECC ElGamal; any other exception makes the test
                // error.
                Cipher.getInstance((String) r[0], PROVIDER).init((Integer) r[1], (Key) r[2]);
                fail(r[0] + " " + r[1]);
            } catch (InvalidKeyException e) {
                if (r[0].equals("ECCElGamal")) {
                    // For ECCElGamal the cause must be an SkbException carrying the not-supported
                    // code.
                    assertEquals(SkbException.SKB_ERROR_NOT_SUPPORTED, ((SkbException) e.getCause()).getErrorCode());
                }
            }
        }
    }

    @Test
    public void aSecondInitUsesItsOwnIv() throws Exception {
        byte[] keyBytes = random(16);
        byte[] plain = random(16);
        AlgorithmParameters first = AlgorithmParameters.getInstance("AES");
        first.init(new IvParameterSpec(random(16)));
        IvParameterSpec second = new IvParameterSpec(random(16));

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", PROVIDER);
        // The first init uses AlgorithmParameters and the second an IvParameterSpec; only the
        // second IV may remain in use.
        cipher.init(Cipher.ENCRYPT_MODE, secret("AES", keyBytes), first);
        cipher.init(Cipher.ENCRYPT_MODE, secret("AES", keyBytes), second);
        assertArrayEquals(second.getIV(), cipher.getIV());
        assertArrayEquals(jdk("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), second, plain), cipher.doFinal(plain));
        // getProvider must return the very instance that was passed to getInstance.
        assertTrue(Cipher.getInstance("AES/CBC/NoPadding", PROVIDER).getProvider() == PROVIDER);
    }
}
