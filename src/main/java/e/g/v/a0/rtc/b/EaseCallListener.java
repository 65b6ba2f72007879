/*
 * Callbacks for a call: its end with type, channel, reason and length; an error with type, code
 * and text; and the invite being sent.
 */
package e.g.v.a0.rtc.b;

import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;

/**
 * 通话结果监听
 */
public interface EaseCallListener {
    void onCallEnded(EaseCallType callType, String channelName, EaseCallEndReason reason, long callTime);

    void onCallError(EaseCallKit.EaseCallError type, int errorCode, String description);

    void onInviteSent();
}
