package core.net;

/**
 * The user agent of the app's HTTP requests.
 */
public class LocaleUtils {
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
