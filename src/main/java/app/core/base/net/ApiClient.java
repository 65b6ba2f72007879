package app.core.base.net;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The shared HTTP client of the app.
 */
public class ApiClient {
    /**
     * Setting: a base URL such as http://127.0.0.1:8080. When it is set, every request for the app's own
     * hosts (*.example) is sent there, with the original host in the X-Original-Host header.
     */
    public static final String SERVER_PROPERTY = "elnoren.server";

    private static OkHttpClient httpClient;

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                String server = System.getProperty(SERVER_PROPERTY);
                if (server == null || server.isEmpty() || !url.host().endsWith(".example")) {
                    return chain.proceed(request);
                }
                HttpUrl target = HttpUrl.get(server);
                HttpUrl redirected = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(redirected).header("X-Original-Host", url.host()).build());
            }).build();
        }
        return httpClient;
    }
}
