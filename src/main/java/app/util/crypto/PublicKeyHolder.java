/*
 * Holds an RSA public key, either parsed from Base64 X.509 bytes or taken as given. CryptoFactory
 * passes this key to RsaEncryptor.
 */
package app.util.crypto;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PublicKeyHolder {
    /**
     * RSA key.
     */
    public final PublicKey publicKey;

    public PublicKeyHolder(@NonNull String base64PublicKey) {
        byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            KeySpec keySpec = new X509EncodedKeySpec(key);
            // generatePublic throws InvalidKeySpecException when the bytes are not a valid X.509
            // RSA key, and that exception is rethrown unchecked below.
            this.publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public PublicKeyHolder(@NonNull PublicKey publicKey) {
        this.publicKey = publicKey;
    }
}
