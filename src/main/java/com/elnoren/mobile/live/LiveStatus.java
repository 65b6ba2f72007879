package com.elnoren.mobile.live;

/**
 * A live lesson's status as the live service reports it.
 */
public class LiveStatus {
}
