/* Stand-in for the video transcoder (common.transcode.engine.video.VideoTranscoder, over Mp4Composer): no
   media engine here. start() copies the source into the output file and reports completion (or the error). */
package common.transcode.engine.video;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Size and bitrate are ignored; callbacks run on a new thread, and cancel never stops the copy, it
 * only turns the closing onComplete into onCanceled.
 */
public class VideoTranscoder {
    public interface TranscodeListener {
        void onStart(long approxSizeBytes);

        void onProgress(double progress);

        void onComplete();

        void onCanceled();

        void onError(Exception e);
    }

    private final Uri source;
    private final String outputPath;
    private final Context context;
    private TranscodeListener listener;
    private volatile boolean canceled;

    public VideoTranscoder(Uri source, String outputPath, Context context) {
        this.source = source;
        this.outputPath = outputPath;
        this.context = context;
    }

    public VideoTranscoder setSize(int width, int height) {
        return this;
    }

    public VideoTranscoder setBitrate(int bitrate) {
        return this;
    }

    public VideoTranscoder setListener(TranscodeListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                listener.onStart(0);
                listener.onProgress(0);
                Files.copy(in, new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (canceled) {
                    listener.onCanceled();
                } else {
                    listener.onComplete();
                }
            } catch (Exception e) {
                listener.onError(e);
            }
        }).start();
    }

    public void cancel() {
        canceled = true;
    }
}
