/*
 * Decrypts with the provider's default RSA transformation using a private key. That key must pair
 * with the public key RsaEncryptor used, and both sides share the same default padding.
 */
package app.util.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import java.security.PrivateKey;

import javax.crypto.Cipher;

public class RsaDecryptor implements Decryptor {

    public PrivateKey privateKey;

    public RsaDecryptor(@NonNull PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    @NonNull
    public Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] data = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(data);
    }

}
