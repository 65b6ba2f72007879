/*
 * Reads the whole file into memory on the given executor and sends it Base64-encoded, with its
 * name and type, as one form POST through the client that ApiClient.getHttpClient returns. It
 * reports back on the main thread: onStart first, then onProgress once with the full size if no
 * I/O error occurred, then onResult in every case. setCallback must run before executeOnExecutor,
 * as each step calls the callback.
 */
package app.core.feature.clouddisk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fanzhou.loader.Result;

import app.core.base.net.ApiClient;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Uploads one file to the user's cloud disk (https://pan.example/); the callback hears on the main thread, and gets
 * the server's answer as the result's raw data (null when the upload failed).
 */
public class CloudUploadTask {
    public interface Callback {
        void onStart();

        void onProgress(int cur, int last);

        void onResult(Result result);
    }

    private final File file;
    private final int type;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Callback callback;

    /** type: what the file is for (1 a chat's media). */
    public CloudUploadTask(File file, Context context, int type) {
        this.file = file;
        this.type = type;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeOnExecutor(Executor executor) {
        main.post(() -> callback.onStart());
        executor.execute(() -> {
            Result<String> result = new Result<>();
            try {
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream in = new FileInputStream(file)) {
                    int read = 0;
                    // A read may return fewer bytes than asked for, so the loop keeps filling the
                    // array and stops early only at end of stream.
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                }
                // NO_WRAP keeps the Base64 text on one line inside the form field.
                Request request = new Request.Builder().url("https://pan.example/upload/media")
                        .post(new FormBody.Builder().add("name", file.getName()).add("type", String.valueOf(type))
                                .add("content", Base64.encodeToString(bytes, Base64.NO_WRAP)).build()).build();
                try (Response response = ApiClient.getHttpClient().newCall(request).execute()) {
                    // A non-success status leaves the result with neither raw data nor message;
                    // try-with-resources closes the response either way.
                    if (response.isSuccessful()) {
                        result.setRawData(response.body().string());
                    }
                }
                final int total = bytes.length;
                // Progress is reported for the whole file only: a 10,000-byte file gives
                // onProgress(10000, 10000).
                main.post(() -> callback.onProgress(total, total));
            } catch (IOException e) {
                // An I/O error while reading or sending skips progress and leaves only the
                // message.
                result.setMessage(e.getMessage());
            }
            main.post(() -> callback.onResult(result));
        });
    }
}
