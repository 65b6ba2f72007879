/*
 * Reads a video's rotation-corrected size, bitrate, duration and a frame through
 * MediaMetadataRetriever, then derives a scaled size, a capped bitrate and an estimated file size.
 * Each reader opens its own retriever and prints any failure instead of throwing. It releases the
 * retriever in finally and falls back to 0, null or a 0x0 Size. getMemoryCost combines
 * getVideoSize, getBitrate and fitSize, and loadVideoOptions and estimateFileSize build on it.
 */
package media.video;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Size;

import com.elnoren.android.util.StorageUnit;

import common.task.BackgroundTask;
import common.task.TaskExecutor;

public class VideoUtils {

    public static final int SMALL_SIZE = 540;
    public static final int MEDIUM_SIZE = 720;
    public static final int LARGE_SIZE = 1080;

    /**
     * Scales down only when maxSize is positive and both sides exceed it: the shorter side becomes
     * maxSize and the longer keeps the ratio by integer arithmetic. 1920x1080 with 540 gives
     * 960x540, while 1920x480 or a 0x0 fallback comes back unchanged.
     */
    public static Size fitSize(int width, int height, int maxSize) {
        if (maxSize > 0 && width > maxSize && height > maxSize) {
            return width < height ? new Size(maxSize, maxSize * height / width)
                    : new Size(maxSize * width / height, maxSize);
        }
        return new Size(width, height);
    }

    // release() declares IOException on newer SDKs.
    private static void release(MediaMetadataRetriever metadataRetriever) {
        // Failures are printed, not thrown, so a reader's finally block cannot replace its
        // computed value with an exception.
        try {
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the key is absent, the value is not an int or the source cannot be opened.
     */
    public static int getBitrate(Context context, Uri uri) {
        int bitrate = 0;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(context, uri);
            String bitrateValue = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (null != bitrateValue) {
                bitrate = Integer.parseInt(bitrateValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(metadataRetriever);
        }
        return bitrate;
    }

    /**
     * The metadata value is in milliseconds, and any failure leaves 0.
     */
    public static long getDuration(Context context, Uri uri) {
        long duration = 0;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(context, uri);
            String durationValue = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (null != durationValue) {
                duration = Long.parseLong(durationValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(metadataRetriever);
        }
        return duration;
    }

    /**
     * Returns null when the source cannot be read or no frame is returned.
     */
    public static Bitmap getThumbnail(Context context, Uri uri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        Bitmap thumbnail = null;
        try {
            metadataRetriever.setDataSource(context, uri);
            thumbnail = metadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(metadataRetriever);
        }
        return thumbnail;
    }

    /**
     * Dimensions are swapped for rotation 90 or 270, so a 1920x1080 stream with rotation 90 yields
     * 1080x1920. Missing keys count as 0, and any failure yields 0x0, never null.
     */
    public static Size getVideoSize(Context context, Uri uri) {
        Size size = null;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(context, uri);
            String degreesValue = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String widthValue = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightValue = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int degrees = degreesValue != null ? Integer.parseInt(degreesValue) : 0;
            int width = widthValue != null ? Integer.parseInt(widthValue) : 0;
            int height = heightValue != null ? Integer.parseInt(heightValue) : 0;
            if (degrees == 90 || degrees == 270) {
                int temp = width;
                width = height;
                height = temp;
            }

            size = new Size(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(metadataRetriever);
        }
        return size != null ? size : new Size(0, 0);
    }

    /**
     * Returns the estimate (fitted width times 3.0 times fitted height) when the source has fewer
     * pixels than the fitted size, when the bitrate is 0, or when the bitrate reaches the
     * estimate. For 1920x1080 with maxSize 540 the estimate is 960*3*540 = 1,555,200, so a
     * measured 8,000,000 returns 1,555,200 and a measured 1,000,000 returns itself.
     */
    public static int getMemoryCost(Context context, Uri uri, int maxSize) {
        Size videoSize = getVideoSize(context, uri);
        int bitrate = getBitrate(context, uri);
        Size fittedSize = fitSize(videoSize.getWidth(), videoSize.getHeight(), maxSize);
        int estimateBitrate = (int) (fittedSize.getWidth() * 3.0F * fittedSize.getHeight());
        return videoSize.getWidth() * videoSize.getHeight() < fittedSize.getWidth() * fittedSize.getHeight()
                || bitrate == 0 || bitrate >= estimateBitrate ? estimateBitrate : bitrate;
    }

    /**
     * Returns the LiveData at once, and the value arrives through postValue, which may be called
     * from any thread, once the task runs. Only the application context is captured. Fields other
     * than size and bitrate keep their defaults.
     */
    public static LiveData<VideoOptions> loadVideoOptions(@NonNull Context context, @NonNull Uri uri) {
        Context appContext = context.getApplicationContext();
        MutableLiveData<VideoOptions> liveData = new MutableLiveData<>();
        TaskExecutor.getInstance().wrap(new BackgroundTask<VideoOptions>() {
            @Override
            public VideoOptions doInBackground() {
                Size videoSize = getVideoSize(appContext, uri);
                Size fittedSize = fitSize(videoSize.getWidth(), videoSize.getHeight(), SMALL_SIZE);
                int bitrate = getMemoryCost(appContext, uri, SMALL_SIZE);
                VideoOptions options = new VideoOptions.Builder()
                        .setSize(fittedSize)
                        .setBitrate(bitrate)
                        .build();
                liveData.postValue(options);
                return options;
            }
        }).execute();
        return liveData;
    }

    /**
     * 预估视频文件大小, 单位: 字节数
     */
    public static long estimateFileSize(Context context, Uri uri, int maxSize) {
        // Integer division gives whole seconds, so clips under one second estimate 0. The int
        // bitrate times the long duration is computed as a long, so 1,555,200 over 60 seconds
        // yields 93,312,000 bits.
        long duration = getDuration(context, uri) / 1000;
        int bitrate = getMemoryCost(context, uri, maxSize);
        return StorageUnit.BITS.toBytez(bitrate * duration);
    }
}
