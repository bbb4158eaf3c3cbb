package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import javax.crypto.SecretKey;

/** A secret key held by the SKB engine. */
public class SkbSecretKey extends SkbSecureKey implements SecretKey {
    /**
     * The SecureData is held as given; the key has no encoding.
     */
    public SkbSecretKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }
}
