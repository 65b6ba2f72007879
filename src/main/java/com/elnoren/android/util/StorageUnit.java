package com.elnoren.android.util;

/**
 * Storage sizes in a unit, converted like TimeUnit.
 */
public enum StorageUnit {
    BITS(1),
    BYTES(8);

    private final long bits;

    StorageUnit(long bits) {
        this.bits = bits;
    }

    public long toBytez(long value) {
        return value * bits / 8;
    }

    public long toMegabytes(long value) {
        return toBytez(value) / (1024 * 1024);
    }
}
