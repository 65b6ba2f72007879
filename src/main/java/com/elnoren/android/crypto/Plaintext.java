/*
 * Wraps plaintext bytes. The array is kept as given, not copied, so later changes made by the
 * caller show through.
 */
package com.elnoren.android.crypto;

import android.support.annotation.NonNull;

/**
 * Bytes before encryption or after decryption.
 */
public class Plaintext {

    private final byte[] bytes;

    public Plaintext(@NonNull byte[] bytes) {
        this.bytes = bytes;
    }

    @NonNull
    public byte[] getBytes() {
        return bytes;
    }
}
