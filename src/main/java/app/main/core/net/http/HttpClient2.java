package app.main.core.net.http;

import java.io.IOException;

import app.core.base.net.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking requests on the app's shared HTTP client (with its session).
 */
public class HttpClient2 {

    /** The body of a GET, or null when the server does not answer with success. */
    public static String get(String url) throws IOException {
        try (Response response = ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        }
    }
}
