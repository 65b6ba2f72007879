package app.lesson.onlinestatus;

/**
 * The host's settings of the current online class (1 on, 0 off): members may leave, unmute themselves,
 * leave the class chat; the class is locked; everyone is muted.
 */
public class MeetPermissionConfig {
    public static int allowToLeave = 1;
    public static int allowUnmuteSelf = 1;
    public static int lockMeet = 0;
    public static int allAudioMuted = 0;
    public static int allowExitChat = 0;

    public static void setConfig(int allowToLeave, int allowUnmuteSelf, int lockMeet, int allAudioMuted, int allowExitChat) {
        MeetPermissionConfig.allowToLeave = allowToLeave;
        MeetPermissionConfig.allowUnmuteSelf = allowUnmuteSelf;
        MeetPermissionConfig.lockMeet = lockMeet;
        MeetPermissionConfig.allAudioMuted = allAudioMuted;
        MeetPermissionConfig.allowExitChat = allowExitChat;
    }

    public static void reset() {
        setConfig(1, 1, 0, 0, 0);
    }
}
