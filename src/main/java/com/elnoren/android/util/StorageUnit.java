package com.elnoren.android.util;

/**
 * Storage sizes in a unit, converted like TimeUnit.
 */
public enum StorageUnit {
    BITS(1);

    private final long bits;

    StorageUnit(long bits) {
        this.bits = bits;
    }

    public long toBytez(long value) {
        return value * bits / 8;
    }
}
