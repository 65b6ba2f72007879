/*
 * A CallEvent preset to CALL_ANSWER, carrying the result, both device ids and whether to switch to
 * voice.
 */
package e.g.v.a0.rtc.c;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 被叫方应答
 */
public class CallAnswerEvent extends CallEvent {
    public String result;
    public String calleeDevId;
    public String callerDevId;
    public boolean switchToVoice;

    public CallAnswerEvent() {
        callAction = EaseCallAction.CALL_ANSWER;
    }
}
