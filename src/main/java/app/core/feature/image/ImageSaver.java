package app.core.feature.image;

import android.content.Context;
import android.graphics.Bitmap;

import common.task.TaskCallback;
import common.task.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Saves images to the app's image folder in the background, as JPEG.
 */
public class ImageSaver {
    public interface SaveCallback {
        /** The saved files' URIs (file://). */
        void onSuccess(List<String> list);

        void onError(String message);
    }

    /** Call on the main thread; the callback hears on it. */
    public static void save(Context context, Bitmap bitmap, SaveCallback callback) {
        // Resolved on the calling thread. The directory itself is created inside the task, so the
        // disk access stays off the caller.
        final File dir = new File(context.getCacheDir(), "image");
        TaskExecutor.getInstance().execute(() -> {
            dir.mkdirs();
            // The file is named after the current time in milliseconds, for example
            // 1700000000000.jpg.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException e) {
                // Rethrown unchecked, so the task ends without returning a URI for a file that was
                // not fully written.
                throw new IllegalStateException(e);
            }
            return Collections.singletonList("file://" + file.getPath());
        }).setCallback(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable error) {
                // String.valueOf turns a missing message into the text "null", so onError never
                // receives a null string.
                callback.onError(String.valueOf(error.getMessage()));
            }
        });
    }
}
