/*
 * Encrypts with the provider's default DES transformation, so its output matches what DesDecryptor
 * expects, since that class builds its cipher the same way.
 */
package app.util.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor implements Encryptor {

    public byte[] key;

    public DesEncryptor(@NonNull byte[] key) {
        this.key = key;
    }

    @NonNull
    @Override
    public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        // The key is rebuilt on each call from the stored array, which is held by reference, and
        // only its first 8 bytes are used.
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey);
        byte[] data = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(data);
    }

}
