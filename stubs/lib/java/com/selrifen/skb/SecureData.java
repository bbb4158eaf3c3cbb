// Stand-in for the SKB engine that SkbCipherSpi calls: its operations done over javax.crypto, with
// keys held inside SecureData; CMLA and ECC-ElGamal end in the error for an unsupported algorithm.
package com.selrifen.skb;

import com.selrifen.skb.parameters.WrappingParameters;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/** Key material held by the engine, which never hands it out in plain form. */
public class SecureData {
    public enum DataType { SKB_DATA_TYPE_BYTES, SKB_DATA_TYPE_RSA_PRIVATE_KEY, SKB_DATA_TYPE_ECC_PRIVATE_KEY }

    public enum DataFormat { SKB_DATA_FORMAT_RAW, SKB_DATA_FORMAT_PKCS8, SKB_DATA_FORMAT_ECC_BINARY }

    final byte[] data;
    final DataType type;
    final DataFormat format;

    SecureData(byte[] data, DataType type, DataFormat format) {
        this.data = data.clone();
        this.type = type;
        this.format = format;
    }

    /** The size in bytes: the length of raw bytes, the modulus of an RSA key. */
    public int getSize() throws SkbException {
        return type == DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY ? (rsaKey().getModulus().bitLength() + 7) / 8 : data.length;
    }

    /** The bytes from offset on, length of them, as new secure data of the same type. */
    public SecureData slice(int offset, int length) throws SkbException {
        if (type != DataType.SKB_DATA_TYPE_BYTES || offset < 0 || length < 0 || offset + length > data.length) {
            throw new SkbException(SkbException.SKB_ERROR_INVALID_PARAMETERS, "Cannot slice " + length + " bytes at " + offset, null);
        }
        return new SecureData(Arrays.copyOfRange(data, offset, offset + length), type, format);
    }

    /** This key, wrapped with the wrapping key by the algorithm. */
    public byte[] wrap(Cipher.CipherAlgorithm algorithm, WrappingParameters parameters, SecureData wrappingKey) throws SkbException {
        return Engine.wrap(this, algorithm, parameters, wrappingKey);
    }

    RSAPrivateKey rsaKey() throws SkbException {
        try {
            return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(data));
        } catch (Exception e) {
            throw new SkbException(SkbException.SKB_ERROR_INVALID_PARAMETERS, "Not an RSA private key", e);
        }
    }
}
