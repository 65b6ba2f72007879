/*
 * Decrypts DES-CBC ciphertext with PKCS5 padding, using the key and IV given at construction. The
 * arrays are kept by reference, so later changes to them affect later calls.
 */
package app.util.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCbcDecryptor implements Decryptor {

    public byte[] key;
    public byte[] iv;

    public DesCbcDecryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    @Override
    @NonNull
    public Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // Each call builds a new cipher, so calls stay independent. A wrong key, IV or padding
        // makes init or doFinal throw.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] data = cipher.doFinal(ciphertext.getBytes());
        return new Plaintext(data);
    }
}
