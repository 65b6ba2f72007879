/* Stand-in for Mp4Composer-android (com.daasuu.mp4compose.composer.Mp4Composer), a transcoder that no
   Maven Central artifact serves. It "transcodes" by copying the source to the destination on a
   background thread, reporting progress, the written time, completion, cancel or failure to the
   listener; size and bitrate are kept but not applied. */
package com.daasuu.mp4compose.composer;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp4Composer {
    private final Uri srcUri;
    private final String destPath;
    private final Context context;
    private int width;
    private int height;
    private int bitrate;
    private Listener listener;
    private volatile boolean canceled;

    public Mp4Composer(Uri srcUri, String destPath, Context context) {
        this.srcUri = srcUri;
        this.destPath = destPath;
        this.context = context.getApplicationContext();
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer videoBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(this::copy, "Mp4Composer").start();
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    private void copy() {
        try (InputStream in = "file".equals(srcUri.getScheme()) ? new FileInputStream(srcUri.getPath())
                : context.getContentResolver().openInputStream(srcUri);
             OutputStream out = new FileOutputStream(destPath)) {
            long total = Math.max(1, in.available());
            long written = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (canceled) {
                    listener.onCanceled();
                    return;
                }
                out.write(buffer, 0, n);
                written += n;
                // The library reports the video presentation time written so far, in microseconds;
                // this stub passes the running count of bytes copied instead.
                listener.onCurrentWrittenVideoTime(written);
                listener.onProgress(Math.min(1.0, written / (double) total));
            }
        } catch (IOException | RuntimeException e) {
            listener.onFailed(e);
            return;
        }
        listener.onCompleted();
    }

    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
