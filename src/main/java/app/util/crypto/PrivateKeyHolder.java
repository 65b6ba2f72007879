/*
 * Holds an RSA private key, either parsed from Base64 text in PKCS#8 form or taken as given.
 * CryptoFactory hands this key to RsaDecryptor.
 */
package app.util.crypto;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class PrivateKeyHolder {

    /**
     * RSA key.
     */
    public final PrivateKey privateKey;

    public PrivateKeyHolder(@NonNull String base64PrivateKey) {
        // Malformed Base64 throws here, outside the try, so that error is not wrapped.
        byte[] key = Base64.decode(base64PrivateKey, Base64.DEFAULT);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            KeySpec keySpec = new PKCS8EncodedKeySpec(key);
            this.privateKey = keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            // Parsing failures are rethrown unchecked, so a constructed holder always has a key.
            throw new RuntimeException(e);
        }
    }

    public PrivateKeyHolder(@NonNull PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
