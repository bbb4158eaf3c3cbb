package com.selrifen.skb.provider;

import com.selrifen.skb.parameters.CipherParameters;

import java.security.spec.AlgorithmParameterSpec;

/** The elliptic-curve parameters of an ECC cipher, in the SKB engine's form. */
public class SkbEcParameterSpec implements AlgorithmParameterSpec {
    private final CipherParameters eccParameters;

    /**
     * Holds the parameters as given; the spec neither copies nor checks them.
     */
    public SkbEcParameterSpec(CipherParameters eccParameters) {
        this.eccParameters = eccParameters;
    }

    public CipherParameters getEccParameters() {
        return eccParameters;
    }
}
