package app.util.crypto;

import android.support.annotation.NonNull;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

public interface Encryptor {
    /**
     * Encrypts.
     *
     * @param plaintext input plaintext.
     * @return Ciphertext.
     */
    @NonNull
    Ciphertext encrypt(@NonNull Plaintext plaintext) throws Exception;
}
