package app.config;

/**
 * Build switches.
 */
public class AppConfig {
    /** The build carries the carrier one-click sign-in; the server's login config must allow it too. */
    public static final boolean QUICK_LOGIN_SUPPORTED = true;
}
