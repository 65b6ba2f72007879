package e.g.v.a0.rtc.c;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 通话指令事件, posted on EventBus to RtcManager.
 */
public class CallEvent {
    public EaseCallAction callAction;
}
