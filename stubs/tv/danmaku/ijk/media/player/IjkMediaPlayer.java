/* Stand-in for ijkplayer's IjkMediaPlayer: no native library and no media. It keeps the player's
   states (prepared on the main looper after prepareAsync, playing, paused, completed) and a position
   that only moves through advance(ms); every source is taken to last DEFAULT_DURATION ms. */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

public class IjkMediaPlayer implements IMediaPlayer {
    /** The length every source is taken to have. */
    public static long DEFAULT_DURATION = 600000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private long position;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnErrorListener errorListener;

    public void setDataSource(String path) {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    /** Reports prepared on the main looper; an empty source is reported as an error instead. */
    public void prepareAsync() {
        main.post(() -> {
            if (dataSource == null || dataSource.isEmpty()) {
                if (errorListener != null) {
                    errorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            }
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        playing = prepared;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        prepared = false;
    }

    public void reset() {
        release();
        position = 0;
        dataSource = null;
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, getDuration()));
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    /** Plays ms further while playing; reaching the end stops and reports completion. */
    public void advance(long ms) {
        if (!playing) {
            return;
        }
        position = Math.min(position + ms, getDuration());
        if (position == getDuration()) {
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return prepared ? DEFAULT_DURATION : 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoSarNum() {
        return 0;
    }

    public int getVideoSarDen() {
        return 0;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }
}
