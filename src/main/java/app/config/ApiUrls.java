package app.config;

/**
 * Base URLs end with a slash so relative paths can be appended directly.
 */
public interface ApiUrls {

    String lcydBaseUrl = "https://scores.example/";

    String yzBaseUrl = "https://messages.example/";

    /** Answers, after its redirects, {"result":1,"msg":play URL} for a stored object. */
    static String getObjectPlayUrl(String objectId) {
        return "https://files.example/video/play?objectid=" + objectId;
    }

    static String getTokenUrl() {
        return "https://pan.example/api/token/uservalid";
    }

    static String getVideoUrl(String puid, String resid, String objectId2, String token) {
        return String.format("https://pan.example/api/video/url?puid=%s&resid=%s&objectid=%s&_token=%s", puid, resid, objectId2, token);
    }

    static String getServiceUrl() {
        return "https://passport.example/m/service";
    }

}
