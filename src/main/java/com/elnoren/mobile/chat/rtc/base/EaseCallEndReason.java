/*
 * Five named values for how a call ended; they hold no data.
 */
package com.elnoren.mobile.chat.rtc.base;

/**
 * 通话结束原因
 */
public enum EaseCallEndReason {
    EaseCallEndReasonRefuse,
    EaseCallEndReasonRemoteCancel,
    EaseCallEndReasonRemoteNoResponse,
    EaseCallEndReasonBusy,
    EaseCallEndReasonHandleOnOtherDevice
}
