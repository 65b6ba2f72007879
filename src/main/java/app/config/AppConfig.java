package app.config;

/**
 * Build switches, and the state of the config loaded from the server.
 */
public class AppConfig {
    /** The build carries the carrier one-click sign-in; the server's login config must allow it too. */
    public static final boolean QUICK_LOGIN_SUPPORTED = true;

    /** 0 until the app's config has been loaded from the server, then 1. */
    public static int configStatus;
    /** Teams (departments of one's own contacts book) can be created. */
    public static boolean isTeamEnabled;

    /** Entries of the Me tab that this build offers. */
    public static boolean groupEnabled = true;
    public static boolean cloudDiskEnabled = true;
    public static boolean notebookEnabled = true;

    /** The about screen offers no upgrade check. */
    public static boolean hideUpgrade = true;

    /** Uploads of photos and videos need the user to agree to the real-name rule first. */
    public static boolean needRealNameAuth;
    /** Groups may have a group chat. */
    public static boolean groupChatEnabled;
}
