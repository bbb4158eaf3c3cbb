package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import java.security.Key;

/**
 * A key held by the SKB engine: its material stays inside the engine, so it has no encoding.
 */
public abstract class SkbSecureKey implements Key {
    private final String algorithm;
    private final SecureData secureData;

    SkbSecureKey(String algorithm, SecureData secureData) {
        this.algorithm = algorithm;
        this.secureData = secureData;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        // No format and no encoding, since the material stays in the engine; callers use
        // getSecureData.
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }

    public SecureData getSecureData() {
        return secureData;
    }

    /** The key's size in bytes, 0 when the engine cannot tell it. */
    public int getSize() {
        try {
            return secureData.getSize();
        } catch (Exception e) {
            return 0;
        }
    }
}
