package app.config;

/**
 * Base URLs end with a slash so relative paths can be appended directly.
 */
public interface ApiUrls {

    String lcydBaseUrl = "https://scores.example/";

    String yzBaseUrl = "https://messages.example/";

    /** The app's download page, for release and for beta builds. */
    static String getDownloadUrl() {
        return "https://apps.example/app/download";
    }

    static String getBetaDownloadUrl() {
        return "https://apps.example/app/download?beta=1";
    }

    static String getServiceUrl() {
        return "https://passport.example/m/service";
    }

}
