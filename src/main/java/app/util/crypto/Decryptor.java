package app.util.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

public interface Decryptor {
    /**
     * Decrypts.
     *
     * @param ciphertext input ciphertext.
     * @return Plaintext.
     */
    @NonNull
    Plaintext decrypt(@NonNull Ciphertext ciphertext) throws Exception;
}
