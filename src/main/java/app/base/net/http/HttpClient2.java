package app.base.net.http;

import java.io.IOException;
import java.util.Map;

import app.core.base.net.ApiClient;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/** Blocking GET requests on the shared client; the body as text. */
public class HttpClient2 {

    public static String get(String url) throws IOException {
        try (Response response = ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    public static String getWithParams(String url, Map<String, String> params) throws IOException {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return get(builder.build().toString());
    }
}
