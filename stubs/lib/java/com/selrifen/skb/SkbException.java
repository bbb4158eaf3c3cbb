// Stand-in for the SKB engine that SkbCipherSpi calls: its operations done over javax.crypto, with
// keys held inside SecureData; CMLA and ECC-ElGamal end in the error for an unsupported algorithm.
package com.selrifen.skb;

/** An engine operation failed; the code tells why. */
public class SkbException extends Exception {
    public static final int SKB_ERROR_NOT_SUPPORTED = -80002;
    public static final int SKB_ERROR_INVALID_PARAMETERS = -80003;
    public static final int SKB_ERROR_CRYPTO = -80007;

    private final int errorCode;

    public SkbException(int errorCode, String message, Throwable cause) {
        super(message + " (" + errorCode + ")", cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
