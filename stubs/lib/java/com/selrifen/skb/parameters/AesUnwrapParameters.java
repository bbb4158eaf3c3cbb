// Stand-in for the SKB engine that SkbCipherSpi calls: its operations done over javax.crypto, with
// keys held inside SecureData; CMLA and ECC-ElGamal end in the error for an unsupported algorithm.
package com.selrifen.skb.parameters;

import com.selrifen.skb.Cipher;

/** The padding of an AES-CBC key unwrap. */
public class AesUnwrapParameters implements WrappingParameters {
    private final Cipher.CbcPadding padding;

    public AesUnwrapParameters(Cipher.CbcPadding padding) {
        this.padding = padding;
    }

    public Cipher.CbcPadding getPadding() {
        return padding;
    }
}
