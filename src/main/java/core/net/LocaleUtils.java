package core.net;

import app.useragent.UserAgent;

/**
 * The user agent of the app's HTTP requests.
 */
public class LocaleUtils {
    public static String getUserAgent() {
        return UserAgent.getUserAgent();
    }
}
