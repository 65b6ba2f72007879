/*
 * Decrypts with the provider's default DES mode and padding, and builds a DES secret key from the
 * stored key bytes anew on each call.
 */
package app.util.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesDecryptor implements Decryptor {

    public byte[] key;

    public DesDecryptor(@NonNull byte[] key) {
        this.key = key;
    }

    @Override
    @NonNull
    public Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        // DESKeySpec uses the first 8 bytes of the key and throws if fewer are given.
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey);
        byte[] data = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(data);
    }

}
