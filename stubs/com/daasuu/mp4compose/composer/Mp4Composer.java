/* Stand-in for Mp4Composer-android (com.daasuu.mp4compose.composer.Mp4Composer), a MediaCodec video transcoder
   that no Maven registry serves. There is no codec here: start() reports the transcoding as failed, so callers
   fall back to the original file. */
package com.daasuu.mp4compose.composer;

import android.content.Context;
import android.net.Uri;

public class Mp4Composer {
    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private Listener listener;

    public Mp4Composer(Uri srcUri, String destPath, Context context) {
    }

    public Mp4Composer size(int width, int height) {
        return this;
    }

    public Mp4Composer videoBitrate(int bitrate) {
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        if (listener != null) {
            listener.onFailed(new UnsupportedOperationException("no video transcoder"));
        }
        return this;
    }

    public void cancel() {
    }
}
