package com.elnoren.mobile.live;

/**
 * A live lesson's status as the live service reports it.
 */
public class LiveStatus {
    /** 1: on air, 4: ended. */
    private int status;

    public int getStatus() {
        return status;
    }
}
