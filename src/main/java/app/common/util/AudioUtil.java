package app.common.util;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Audio file helpers.
 */
public class AudioUtil {

    /** The length of an audio file in milliseconds; 0 when it can't be read. */
    public static long getDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
