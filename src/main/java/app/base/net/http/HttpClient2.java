/*
 * Runs HTTP calls synchronously on the shared ApiClient OkHttp client and returns the reply body
 * as a string, so callers must stay off the main thread. A non-2xx status becomes an IOException
 * that carries the status code. getWithParams builds its URL first and then goes through get.
 */
package app.base.net.http;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import app.core.base.net.ApiClient;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;

/** Blocking requests on the shared client; the body as text. */
public class HttpClient2 {

    public static String get(String url) throws IOException {
        // try-with-resources closes the response and releases its connection, even when the status
        // check throws.
        try (Response response = ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    public static String getWithParams(String url, Map<String, String> params) throws IOException {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse. Each parameter is
        // encoded and appended in the map's iteration order; for example, {a=1, b=x y} gives
        // ?a=1&b=x%20y.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return get(builder.build().toString());
    }

    /** A multipart POST of the fields and files; the reply's text. */
    public static String upload(String url, Map<String, String> fields, Map<String, File> files) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            // Each file part is named by its map key and carries the file's own name. It is always
            // sent as application/octet-stream, whatever the file's real type.
            body.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = ApiClient.getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
