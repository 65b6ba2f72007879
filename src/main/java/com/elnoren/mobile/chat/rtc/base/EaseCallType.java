package com.elnoren.mobile.chat.rtc.base;

/**
 * 通话类型; code is the value that call messages carry.
 */
public enum EaseCallType {
    SINGLE_VOICE_CALL(0);

    public final int code;

    EaseCallType(int code) {
        this.code = code;
    }

    /** The type with the code, or null for an unknown code. */
    public static EaseCallType getfrom(int code) {
        for (EaseCallType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
