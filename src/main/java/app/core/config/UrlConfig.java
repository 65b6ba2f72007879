package app.core.config;

/**
 * Base URL of the cloud disk server; paths are appended straight after it, so it ends with "/".
 */
public class UrlConfig {
    public static String baseUrl = "https://pan.example/";
}
