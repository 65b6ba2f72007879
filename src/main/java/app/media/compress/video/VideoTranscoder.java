/*
 * Wraps one Mp4Composer job that rewrites a video from a source Uri into an MP4 at destPath.
 * setSize and setBitrate pass their values to the composer and return this so the calls chain,
 * setListener adapts the composer's callbacks to TranscodeListener, start runs the job and cancel
 * stops it.
 */
package app.media.compress.video;

import android.content.Context;
import android.net.Uri;

import com.daasuu.mp4compose.composer.Mp4Composer;

/**
 * Transcodes a video to MP4 at a size and bitrate, through Mp4Composer.
 */
public class VideoTranscoder {
    public interface TranscodeListener {
        void onProgress(double progress);

        void onSuccess();

        void onDuration(long duration);

        void onError(Exception exception);

        void onCanceled();
    }

    /**
     * Created once in the constructor, so each VideoTranscoder covers a single source and
     * destination.
     */
    private final Mp4Composer composer;

    public VideoTranscoder(Uri source, String destPath, Context context) {
        composer = new Mp4Composer(source, destPath, context);
    }

    public VideoTranscoder setSize(int width, int height) {
        composer.size(width, height);
        return this;
    }

    public VideoTranscoder setBitrate(int bitrate) {
        composer.videoBitrate(bitrate);
        return this;
    }

    public VideoTranscoder setListener(final TranscodeListener listener) {
        composer.listener(new Mp4Composer.Listener() {
            @Override
            public void onProgress(double progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onCurrentWrittenVideoTime(long timeUs) {
                // The composer reports written time in microseconds; dividing by 1000 gives
                // milliseconds, so 2,500,000 reaches onDuration as 2500.
                listener.onDuration(timeUs / 1000);
            }

            @Override
            public void onCompleted() {
                listener.onSuccess();
            }

            @Override
            public void onCanceled() {
                listener.onCanceled();
            }

            @Override
            public void onFailed(Exception exception) {
                listener.onError(exception);
            }
        });
        return this;
    }

    public void start() {
        composer.start();
    }

    public void cancel() {
        composer.cancel();
    }
}
