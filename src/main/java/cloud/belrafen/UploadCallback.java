package cloud.belrafen;

import com.fanzhou.loader.Result;

/**
 * Hears how an upload goes: start, bytes sent, and the Result (status 1 with the stored CloudDiskFile1 as data).
 */
public interface UploadCallback {
    default void onStart() {
    }

    default void onProgress(int sent, int total) {
    }

    void onResult(Result result);
}
