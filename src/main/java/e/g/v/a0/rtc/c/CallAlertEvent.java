/*
 * A CallEvent preset to CALL_ALERT, carrying the callee's device id and the call id.
 */
package e.g.v.a0.rtc.c;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 振铃通知
 */
public class CallAlertEvent extends CallEvent {
    public String calleeDevId;
    public String callId;

    public CallAlertEvent() {
        callAction = EaseCallAction.CALL_ALERT;
    }
}
