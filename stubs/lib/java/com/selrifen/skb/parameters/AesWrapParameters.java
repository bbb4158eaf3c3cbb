// Stand-in for the SKB engine that SkbCipherSpi calls: its operations done over javax.crypto, with
// keys held inside SecureData; CMLA and ECC-ElGamal end in the error for an unsupported algorithm.
package com.selrifen.skb.parameters;

/** The IV of an AES-CBC key wrap. */
public class AesWrapParameters implements WrappingParameters {
    private final byte[] iv;

    public AesWrapParameters(byte[] iv) {
        this.iv = iv.clone();
    }

    public byte[] getIv() {
        return iv.clone();
    }
}
