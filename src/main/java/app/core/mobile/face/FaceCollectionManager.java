/*
 * Sends a GET to STATUS_URL through the shared OkHttp client with enqueue and reports the outcome
 * through the callback on OkHttp's own thread. A failed request yields an empty ResponseResult. A
 * received reply yields its body text as the raw data, whatever the HTTP status.
 */
package app.core.mobile.face;

import com.elnoren.mobile.main.branch.model.ResponseResult;

import java.io.IOException;

import app.core.base.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the passport whether the signed-in account's face is collected.
 */
public class FaceCollectionManager {
    public static final String STATUS_URL = "https://passport.example/api/face/status";
    private static final FaceCollectionManager INSTANCE = new FaceCollectionManager();

    public interface FaceCollectionCallback {
        /** Called off the main thread; the reply's text is in getRawData, null when the request failed. */
        void onResult(ResponseResult result);
    }

    public static FaceCollectionManager getInstance() {
        return INSTANCE;
    }

    public void loadStatus(FaceCollectionCallback callback) {
        ApiClient.getHttpClient().newCall(new Request.Builder().url(STATUS_URL).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No raw data is set here, so getRawData stays as a new ResponseResult leaves it.
                callback.onResult(new ResponseResult<Object>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseResult<Object> result = new ResponseResult<>();
                // string() reads the whole body and closes it. Error statuses also take this path,
                // with their body text.
                result.setRawData(response.body().string());
                callback.onResult(result);
            }
        });
    }
}
