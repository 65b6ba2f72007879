/*
 * Encrypts with DES in CBC mode and PKCS5 padding, using the key and IV kept by reference from
 * construction, so decrypting needs the same key and IV.
 */
package app.util.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCbcEncryptor implements Encryptor {

    public byte[] key;
    public byte[] iv;

    public DesCbcEncryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    @Override
    @NonNull
    public Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // Padding rounds the output up to whole 8-byte blocks: 5 bytes of input give 8 bytes, and
        // 8 bytes give 16.
        byte[] data = cipher.doFinal(plaintext.getBytes());
        return new Ciphertext(data);
    }
}
