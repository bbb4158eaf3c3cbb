// Stand-in for the SKB engine that SkbCipherSpi calls: its operations done over javax.crypto, with
// keys held inside SecureData; CMLA and ECC-ElGamal end in the error for an unsupported algorithm.
package com.selrifen.skb;

import javax.crypto.spec.IvParameterSpec;

/** A cipher of the engine, made by Engine.createCipher for one algorithm, direction and key. */
public class Cipher {
    public enum CipherDirection { SKB_CIPHER_DIRECTION_ENCRYPT, SKB_CIPHER_DIRECTION_DECRYPT }

    public enum CbcPadding { SKB_CBC_PADDING_TYPE_NONE, SKB_CBC_PADDING_TYPE_XMLENC }

    /** Each algorithm with the javax.crypto transformation that does it; null where none does. */
    public enum CipherAlgorithm {
        SKB_CIPHER_ALGORITHM_AES_128_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_128_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_128_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_CMLA(null),
        SKB_CIPHER_ALGORITHM_DES_ECB("DES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_DES_CBC("DES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB("DESede/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC("DESede/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_RSA("RSA/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_RSA_1_5("RSA/ECB/PKCS1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5("RSA/ECB/OAEPWithMD5AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP("RSA/ECB/OAEPWithSHA-1AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224("RSA/ECB/OAEPWithSHA-224AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256("RSA/ECB/OAEPWithSHA-256AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384("RSA/ECB/OAEPWithSHA-384AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512("RSA/ECB/OAEPWithSHA-512AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_CMLA(null),
        SKB_CIPHER_ALGORITHM_ECC_ELGAMAL(null),
        SKB_CIPHER_ALGORITHM_NIST_AES("AESWrap");

        final String transformation;

        CipherAlgorithm(String transformation) {
            this.transformation = transformation;
        }

        boolean usesIv() {
            return transformation != null && (transformation.contains("/CBC/") || transformation.contains("/CTR/"));
        }
    }

    private final CipherAlgorithm algorithm;
    private final CipherDirection direction;
    private final SecureData key;

    Cipher(CipherAlgorithm algorithm, CipherDirection direction, SecureData key) {
        this.algorithm = algorithm;
        this.direction = direction;
        this.key = key;
    }

    /** Runs the whole input through the cipher into the output; returns the bytes written. */
    public int processBuffer(byte[] in, int inOffset, int inLength, byte[] iv, byte[] out, int outOffset) throws SkbException {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm.transformation);
            int mode = direction == CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
            if (algorithm.usesIv()) {
                cipher.init(mode, Engine.javaKey(key, algorithm), new IvParameterSpec(iv));
            } else {
                cipher.init(mode, Engine.javaKey(key, algorithm));
            }
            return cipher.doFinal(in, inOffset, inLength, out, outOffset);
        } catch (Exception e) {
            throw new SkbException(SkbException.SKB_ERROR_CRYPTO, algorithm + " failed", e);
        }
    }
}
