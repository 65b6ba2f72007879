/*
 * Encrypts with the provider's default RSA transformation under a public key. The key is either
 * given directly or parsed from Base64 X.509 text, the same way PublicKeyHolder parses it.
 */
package app.util.crypto;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor implements Encryptor {

    public PublicKey publicKey;

    public RsaEncryptor(@NonNull PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public RsaEncryptor(@NonNull String base64PublicKey) {
        byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            KeySpec keySpec = new X509EncodedKeySpec(key);
            // Parsing failures are rethrown unchecked, so a constructed encryptor always holds a
            // key.
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    @NonNull
    public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // RSA encrypts a single block, so input longer than the key's modulus allows makes doFinal
        // throw instead of splitting the data.
        byte[] data = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(data);
    }

}
