package app.course.config.api;

/**
 * Course service addresses.
 */
public class CourseApi {
    /** The sign-in page of a group: circle id, puid, uid and the source (%d). */
    public static String getSignInUrl() {
        return "https://mobilelearn.example/widget/sign/circle?circleId=%s&puid=%s&uid=%s&source=%d";
    }
}
