/*
 * Registers one Cipher service for each listed algorithm. Each service accepts only keys of
 * SkbSecureKey's class and builds a SkbCipherSpi bound to its own algorithm name.
 */
package com.selrifen.skb.provider;

import java.security.Provider;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JCE provider of the SKB ciphers: AES, DES, DESede, RSA, ECCElGamal and AESWrap, whose keys
 * are SkbSecureKeys held by the SKB engine.
 */
public final class SkbProvider extends Provider {
    /**
     * The name under which the provider is found once registered, as in Cipher.getInstance("AES",
     * SkbProvider.NAME).
     */
    public static final String NAME = "SkbProvider";

    public SkbProvider() {
        super(NAME, "1.0", "SKB ciphers over keys held by the SKB engine");
        for (String algorithm : Arrays.asList("AES", "DES", "DESede", "RSA", "ECCElGamal", "AESWrap")) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("SupportedKeyClasses", SkbSecureKey.class.getName());
            // The subclassed service lets newInstance below construct the SPI with its algorithm
            // rather than through a no-argument constructor.
            putService(new CipherService(this, algorithm, attributes));
        }
    }

    private static final class CipherService extends Service {
        CipherService(Provider provider, String algorithm, Map<String, String> attributes) {
            super(provider, "Cipher", algorithm, SkbCipherSpi.class.getName(), (List<String>) null, attributes);
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            // The constructor parameter is ignored; the RSA service, for example, yields new
            // SkbCipherSpi("RSA").
            return new SkbCipherSpi(getAlgorithm());
        }
    }
}
