/* Stand-in for the Kingsoft Cloud live streamer (com.ksyun.media.streamer.kit.KSYStreamer): no camera, no
   microphone, no media. startStream reports the stream opened (info 0) for an rtmp URL
   and a connect failure (error -1006) for any other, on the main thread as the SDK does. Encoder and capture
   settings take no effect. */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer {
    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private static final int INFO_OPEN_STREAM_SUCCESS = 0;
    private static final int ERROR_CONNECT_FAILED = -1006;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private String url;
    private boolean streaming;

    public KSYStreamer(Context context) {
    }

    // Encoder, capture and statistics settings: nothing to encode or capture here.

    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initBitrate, int maxBitrate, int minBitrate) {
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioKBitrate(int kBitrate) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setEncodeMethod(int method) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setAudioEncodeProfile(int profile) {
    }

    public void setAudioOnly(boolean audioOnly) {
    }

    public void stopCameraPreview() {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** False when a stream is already running. */
    public boolean startStream() {
        if (streaming) {
            return false;
        }
        streaming = true;
        final boolean reachable = url != null && url.startsWith("rtmp://") && url.length() > "rtmp://".length();
        mainHandler.post(() -> {
            if (!streaming) {
                return;
            }
            if (reachable) {
                if (infoListener != null) {
                    infoListener.onInfo(INFO_OPEN_STREAM_SUCCESS, 0, 0);
                }
            } else {
                streaming = false;
                if (errorListener != null) {
                    errorListener.onError(ERROR_CONNECT_FAILED, 0, 0);
                }
            }
        });
        return true;
    }

    /** False when no stream is running. */
    public boolean stopStream() {
        boolean was = streaming;
        streaming = false;
        return was;
    }

    /** Stops the stream; the streamer is not used again. */
    public void release() {
        stopStream();
        infoListener = null;
        errorListener = null;
    }
}
