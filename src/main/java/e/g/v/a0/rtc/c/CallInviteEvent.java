package e.g.v.a0.rtc.c;

/**
 * 邀请通话事件; sent with CALL_CANCEL to call the invite off.
 */
public class CallInviteEvent extends CallEvent {
    public boolean cancelledByUser;
}
