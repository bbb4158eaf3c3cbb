/*
 * Runs three round trips through javax.crypto.Cipher with keys held as SKB engine data. First, AES
 * in CBC mode encrypts and decrypts a message. Second, the platform's RSA encrypts with OAEP and
 * SKB decrypts with the matching private key. Third, AES key wrap wraps a random key and unwraps
 * it again, and the unwrapped key is checked by comparing its ECB output with the original's.
 */
package examples;

import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;
import com.selrifen.skb.provider.SkbPrivateKey;
import com.selrifen.skb.provider.SkbProvider;
import com.selrifen.skb.provider.SkbSecretKey;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

/** J15: ciphers of the SKB provider through javax.crypto.Cipher, with keys held by the SKB engine. */
public class SkbCipherExample {

    @Test
    public void run() throws Exception {
        // addProvider puts SKB last in the preference list. Calls that give its name get SKB,
        // while the getInstance for OAEP encryption, which names no provider, gets the first
        // provider that offers that transformation.
        Security.addProvider(new SkbProvider());
        // The provider's caller hands in its first keys, made here as engine data.
        SkbSecretKey aes = new SkbSecretKey("AES", Engine.createDataFromPlain("0123456789abcdef".getBytes(StandardCharsets.US_ASCII),
                SecureData.DataType.SKB_DATA_TYPE_BYTES, SecureData.DataFormat.SKB_DATA_FORMAT_RAW));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        SkbPrivateKey rsa = new SkbPrivateKey("RSA", Engine.createDataFromPlain(pair.getPrivate().getEncoded(),
                SecureData.DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY, SecureData.DataFormat.SKB_DATA_FORMAT_PKCS8));

        // The message is 32 ASCII bytes, exactly two AES blocks, which the NoPadding modes below
        // require.
        byte[] message = "Lecture 7, page 12, exercise 3!!".getBytes(StandardCharsets.US_ASCII);
        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding", SkbProvider.NAME);
        cbc.init(Cipher.ENCRYPT_MODE, aes);
        // Encryption was started without an IV, so the IV the cipher chose is read back and handed
        // to the decrypting init.
        byte[] iv = cbc.getIV();
        byte[] encrypted = cbc.doFinal(message);
        System.out.println("AES/CBC encrypted: " + hex(encrypted) + " (IV " + hex(iv) + ")");
        cbc.init(Cipher.DECRYPT_MODE, aes, new IvParameterSpec(iv));
        System.out.println("AES/CBC decrypted: " + new String(cbc.doFinal(encrypted), StandardCharsets.US_ASCII));

        Cipher publicOaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        publicOaep.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding", SkbProvider.NAME);
        oaep.init(Cipher.DECRYPT_MODE, rsa);
        System.out.println("RSA/OAEP decrypted: " + new String(oaep.doFinal(publicOaep.doFinal(message)), StandardCharsets.US_ASCII));

        // Sixteen random bytes make an AES-128 key, which is then wrapped under the first AES key.
        SkbSecretKey contentKey = new SkbSecretKey("AES", Engine.createDataFromPlain(Engine.getRandomBytes(16),
                SecureData.DataType.SKB_DATA_TYPE_BYTES, SecureData.DataFormat.SKB_DATA_FORMAT_RAW));
        Cipher wrap = Cipher.getInstance("AESWrap", SkbProvider.NAME);
        wrap.init(Cipher.WRAP_MODE, aes);
        byte[] wrapped = wrap.wrap(contentKey);
        System.out.println("AES key wrapped: " + hex(wrapped));
        wrap.init(Cipher.UNWRAP_MODE, aes);
        Key unwrapped = wrap.unwrap(wrapped, "AES128", Cipher.SECRET_KEY);
        Cipher check = Cipher.getInstance("AES/ECB/NoPadding", SkbProvider.NAME);
        check.init(Cipher.ENCRYPT_MODE, contentKey);
        // With ECB and no padding, one key always gives the same output for the same input. Equal
        // outputs under the original key and the unwrapped key therefore show that the two keys
        // match.
        byte[] before = check.doFinal(message);
        check.init(Cipher.ENCRYPT_MODE, unwrapped);
        System.out.println("AES key unwrapped: " + unwrapped.getAlgorithm() + ", encrypts as the original: "
                + java.util.Arrays.equals(before, check.doFinal(message)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints a byte as two lowercase hex digits and adds 256 to negative values, so
            // -1 becomes ff and 10 becomes 0a.
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
