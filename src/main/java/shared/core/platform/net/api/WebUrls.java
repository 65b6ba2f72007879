/*
 * Returns fixed addresses of web pages on the passport server through static getters. Each call
 * returns the same literal and keeps no state, so callers need no setup before opening a page in a
 * web viewer.
 */
package shared.core.platform.net.api;

/**
 * Web pages of the passport server that the app opens in its web viewer.
 */
public class WebUrls {
    public static String getLoginByUrl() {
        return "https://passport.example/m/login-by";
    }

    public static String getForgetPasswordUrl() {
        // The forget-password address carries a query parameter that marks the request as coming
        // from the app.
        return "https://passport.example/m/pwd/forget?refer=app";
    }

    public static String getFeedbackUrl() {
        return "https://passport.example/m/feedback";
    }

    public static String getLoginByCodeUrl() {
        return "https://passport.example/m/login-by-code";
    }

    public static String getSignUpUrl() {
        return "https://passport.example/m/sign-up";
    }

    public static String getCustomerServiceUrl() {
        return "https://passport.example/m/customer-service";
    }
}
