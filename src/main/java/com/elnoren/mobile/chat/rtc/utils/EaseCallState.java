/*
 * Two call states; EaseCallKit keeps one, starting at CALL_IDLE.
 */
package com.elnoren.mobile.chat.rtc.utils;

/**
 * 通话状态
 */
public enum EaseCallState {
    CALL_IDLE,
    CALL_ANSWERED
}
