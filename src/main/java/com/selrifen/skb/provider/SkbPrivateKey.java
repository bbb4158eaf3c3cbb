package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import java.security.PrivateKey;

/** A private key held by the SKB engine. */
public class SkbPrivateKey extends SkbSecureKey implements PrivateKey {
    /**
     * The SecureData is held as given; the key has no encoding.
     */
    public SkbPrivateKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }
}
