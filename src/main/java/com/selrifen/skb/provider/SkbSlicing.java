package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

/**
 * The JCE names of unwrapped keys, and the slicing of an unwrapped key to the size its name gives:
 * a key unwrapped without padding may carry the padding's bytes after it.
 */
final class SkbSlicing {
    enum Algo { AES, AES128, AES192, AES256, DES, RSA, EC, ECDSA, ECDH }

    /** The key bytes that the name gives a size for; any other key as it is. */
    static SecureData adjustSecureData(Algo algo, SecureData secureData) throws Exception {
        int size;
        switch (algo) {
            case AES128: size = 16; break;
            case AES192: size = 24; break;
            case AES256: size = 32; break;
            case DES: size = 8; break;
            default: return secureData;
        }
        // An AES128 key of 32 bytes keeps its first 16; a key no longer than the size is returned
        // as it is.
        return secureData.getSize() > size ? secureData.slice(0, size) : secureData;
    }

    static boolean isEC(Algo algo) {
        return algo == Algo.EC || algo == Algo.ECDSA || algo == Algo.ECDH;
    }

    /** The key algorithm of the unwrapped key: AES for every AES size, EC for every EC use. */
    static String getAlgoTypeStr(Algo algo) {
        // AES128, AES192 and AES256 all become "AES"; DES and RSA keep their names.
        if (algo.name().startsWith("AES")) {
            return "AES";
        }
        return isEC(algo) ? "EC" : algo.name();
    }
}
