package com.elnoren.android.crypto;

import android.support.annotation.NonNull;

/**
 * Bytes produced by an Encryptor and read by a Decryptor.
 */
public class Ciphertext {

    private final byte[] bytes;

    public Ciphertext(@NonNull byte[] bytes) {
        this.bytes = bytes;
    }

    @NonNull
    public byte[] getBytes() {
        return bytes;
    }
}
