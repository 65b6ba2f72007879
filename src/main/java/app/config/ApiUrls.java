package app.config;

/**
 * Base URLs end with a slash so relative paths can be appended directly.
 */
public interface ApiUrls {

    String lcydBaseUrl = "https://scores.example/";

    String yzBaseUrl = "https://messages.example/";

    static String getServiceUrl() {
        return "https://passport.example/m/service";
    }

}
