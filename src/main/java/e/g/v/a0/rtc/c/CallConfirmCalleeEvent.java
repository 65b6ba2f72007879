/*
 * A CallEvent preset to CALL_CONFIRM_CALLEE, carrying the result and both the callee's and the
 * caller's device ids.
 */
package e.g.v.a0.rtc.c;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 应答确认
 */
public class CallConfirmCalleeEvent extends CallEvent {
    public String result;
    public String calleeDevId;
    public String callerDevId;

    public CallConfirmCalleeEvent() {
        callAction = EaseCallAction.CALL_CONFIRM_CALLEE;
    }
}
