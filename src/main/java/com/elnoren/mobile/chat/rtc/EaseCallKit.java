package com.elnoren.mobile.chat.rtc;

import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;

import e.g.v.a0.rtc.b.EaseCallListener;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The current call: its id, state and type, the listener of call results and the invite ext sent with invites.
 */
public class EaseCallKit {
    /** This device's id in call messages. */
    public static String deviceId = "android_" + UUID.randomUUID().toString();
    private static final EaseCallKit INSTANCE = new EaseCallKit();

    public enum EaseCallError {
        RTC_ERROR, IM_ERROR
    }

    private EaseCallListener callListener;
    private String callId;
    private EaseCallState callState = EaseCallState.CALL_IDLE;
    private EaseCallType callType = EaseCallType.SINGLE_VOICE_CALL;
    private JSONObject inviteExt;

    public static EaseCallKit getInstance() {
        return INSTANCE;
    }

    public EaseCallListener getCallListener() {
        return callListener;
    }

    public void setCallListener(EaseCallListener callListener) {
        this.callListener = callListener;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public EaseCallState getCallState() {
        return callState;
    }

    public void setCallState(EaseCallState callState) {
        this.callState = callState;
    }

    public EaseCallType getCallType() {
        return callType;
    }

    public void setCallType(EaseCallType callType) {
        this.callType = callType;
    }

    /** Extra fields sent with each invite; null when none is set. */
    public JSONObject getInviteExt() {
        return inviteExt;
    }
}
