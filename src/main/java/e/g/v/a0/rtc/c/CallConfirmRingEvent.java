/*
 * A CallEvent preset to CALL_CONFIRM_RING, carrying the callee's device id and a nullable valid
 * flag.
 */
package e.g.v.a0.rtc.c;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 振铃确认
 */
public class CallConfirmRingEvent extends CallEvent {
    public String calleeDevId;
    public Boolean valid;

    public CallConfirmRingEvent() {
        callAction = EaseCallAction.CALL_CONFIRM_RING;
    }
}
