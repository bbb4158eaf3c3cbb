// Stand-in for the SKB engine that SkbCipherSpi calls: its operations done over javax.crypto, with
// keys held inside SecureData; CMLA and ECC-ElGamal end in the error for an unsupported algorithm.
package com.selrifen.skb.parameters;

/** Parameters of a key wrap or unwrap. */
public interface WrappingParameters {
}
