/*
 * Checks that each cipher pair built by CryptoFactory gives back the original bytes after
 * encrypting and then decrypting. It covers plain DES, DES in CBC mode with an IV, and RSA with a
 * freshly generated key pair. It also checks that DES decryption under a different key throws.
 */
package app.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    private static final byte[] DATA = "account=alice&pwd=secret".getBytes(StandardCharsets.UTF_8);
    /**
     * Eight bytes in UTF-8, the key length DES takes. The wrong key in wrongDesKeyThrows is also
     * eight bytes, so only the key value differs.
     */
    private static final byte[] KEY = "k3y-8chr".getBytes(StandardCharsets.UTF_8);
    /**
     * Eight bytes, one DES block, which CBC needs as its IV; the encryptor and decryptor get the
     * same IV.
     */
    private static final byte[] IV = "iv-8byte".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptThenDecryptGivesBackInput() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();

        assertRoundTrip(CryptoFactory.createDesEncryptor(KEY), CryptoFactory.createDesDecryptor(KEY));
        assertRoundTrip(CryptoFactory.createDesCbcEncryptor(KEY, IV), CryptoFactory.createDesCbcDecryptor(KEY, IV));
        assertRoundTrip(CryptoFactory.createRsaEncryptor(new PublicKeyHolder(pair.getPublic())),
                CryptoFactory.createRsaDecryptor(new PrivateKeyHolder(pair.getPrivate())));
    }

    @Test
    public void wrongDesKeyThrows() throws Exception {
        Ciphertext ciphertext = CryptoFactory.createDesEncryptor(KEY).encrypt(new Plaintext(DATA));
        try {
            CryptoFactory.createDesDecryptor("other-k!".getBytes(StandardCharsets.UTF_8)).decrypt(ciphertext);
            // fail throws AssertionError, which is an Error, so the catch of Exception below does
            // not swallow it and the test still fails if decrypt returns.
            fail("decrypting with another key must throw");
        } catch (Exception expected) {
        }
    }

    /**
     * Encrypts DATA on one side and compares the decrypted bytes with it; a mismatch or an
     * exception fails the calling test.
     */
    private static void assertRoundTrip(Encryptor encryptor, Decryptor decryptor) throws Exception {
        Ciphertext ciphertext = encryptor.encrypt(new Plaintext(DATA));
        assertArrayEquals(DATA, decryptor.decrypt(ciphertext).getBytes());
    }
}
