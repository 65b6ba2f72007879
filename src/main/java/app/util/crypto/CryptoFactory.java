/*
 * Builds the encryptors and decryptors behind the Encryptor and Decryptor interfaces. The DES and
 * DES-CBC variants take raw key bytes and an IV, and the RSA variants take the key stored in a key
 * holder.
 */
package app.util.crypto;

import android.support.annotation.NonNull;

public class CryptoFactory {
    @NonNull
    public static Decryptor createDesDecryptor(@NonNull byte[] key) {
        return new DesDecryptor(key);
    }

    @NonNull
    public static Encryptor createDesEncryptor(@NonNull byte[] key) {
        return new DesEncryptor(key);
    }

    @NonNull
    public static Decryptor createDesCbcDecryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        return new DesCbcDecryptor(key, iv);
    }

    @NonNull
    public static Encryptor createDesCbcEncryptor(@NonNull byte[] key, @NonNull byte[] iv) {
        return new DesCbcEncryptor(key, iv);
    }

    /**
     * Only the holder's key is passed on, and the encryptor does not keep the holder itself.
     */
    @NonNull
    public static Encryptor createRsaEncryptor(@NonNull PublicKeyHolder publicKeyHolder) {
        return new RsaEncryptor(publicKeyHolder.publicKey);
    }

    @NonNull
    public static Decryptor createRsaDecryptor(@NonNull PrivateKeyHolder privateKeyHolder) {
        return new RsaDecryptor(privateKeyHolder.privateKey);
    }
}
