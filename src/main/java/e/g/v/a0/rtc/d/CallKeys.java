/*
 * Constant strings only; most are keys, while MSG_TYPE_VALUE and the RESULT_ constants are values.
 */
package e.g.v.a0.rtc.d;

/**
 * 通话消息的扩展字段名和取值
 */
public class CallKeys {
    /**
     * Each constant is a fixed literal, so renaming a constant keeps the key, while editing a
     * literal changes it.
     */
    public static final String MSG_TYPE = "msgType";
    public static final String MSG_TYPE_VALUE = "rtcCallWithAgora";
    public static final String CALL_ACTION = "action";
    public static final String CALL_ID = "callId";
    public static final String CALL_TYPE = "type";
    public static final String CHANNEL_NAME = "channelName";
    public static final String CALLER_DEVICE_ID = "callerDevId";
    public static final String CALLEE_DEVICE_ID = "calleeDevId";
    public static final String CALL_STATUS = "status";
    public static final String CALL_RESULT = "result";
    /**
     * The key text is videoToVoice, not the constant's name.
     */
    public static final String SWITCH_TO_VOICE = "videoToVoice";
    public static final String INVITE_EXT = "ext";
    public static final String TIMESTAMP = "ts";
    /**
     * These are values rather than keys: accept, refuse and ringing.
     */
    public static final String RESULT_ACCEPT = "accept";
    public static final String RESULT_REFUSE = "refuse";
    public static final String RESULT_RINGING = "ringing";
}
