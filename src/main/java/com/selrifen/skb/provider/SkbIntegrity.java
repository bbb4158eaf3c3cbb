/*
 * Runs a known-answer test of the SKB engine. It imports a fixed AES-128 key as raw bytes,
 * encrypts one 16-byte block in ECB mode and compares the result with the expected block. It
 * throws SecurityException on any engine failure or on a mismatch.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;

import java.util.Arrays;

/**
 * The engine's self test: it must give the known answer of FIPS-197's AES-128 example before any
 * cipher of the provider is used.
 */
final class SkbIntegrity {
    private static final byte[] KEY = hex("000102030405060708090a0b0c0d0e0f");
    private static final byte[] PLAIN = hex("00112233445566778899aabbccddeeff");
    private static final byte[] CIPHER = hex("69c4e0d86a7b0430d8cdb78070b4c55a");

    static void selfIntegrityChecking() {
        // Sized to one AES block so it can be compared byte for byte with CIPHER.
        byte[] out = new byte[16];
        try {
            SecureData key = Engine.createDataFromPlain(KEY, SecureData.DataType.SKB_DATA_TYPE_BYTES, SecureData.DataFormat.SKB_DATA_FORMAT_RAW);
            Engine.createCipher(Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_ECB, Cipher.CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT, 0, null, key)
                    .processBuffer(PLAIN, 0, PLAIN.length, null, out, 0);
        } catch (Exception e) {
            // Any engine error, including a failed key import, is wrapped so callers see a single
            // exception type.
            throw new SecurityException("The SKB engine failed its self test", e);
        }
        if (!Arrays.equals(out, CIPHER)) {
            throw new SecurityException("The SKB engine gives a wrong answer to its self test");
        }
    }

    /**
     * Turns each pair of hex digits into one byte; for example, "7f80" gives {127, -128}, since
     * the cast keeps the low eight bits; an odd trailing digit is dropped.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
