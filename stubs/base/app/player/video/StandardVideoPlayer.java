/* Stand-in for the video player library's standard player view (a GSYVideoPlayer-style player that no
   registry serves). It plays through the ijkplayer stand-in, so there is no media: it reports prepared,
   playing, paused, completed and error states to the callbacks, and the position only moves through
   advance(ms), which also fires the progress callback. It shows just a start button and a back button. */
package base.app.player.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import base.app.player.listener.video.OnClarityChangeListener;
import base.app.player.listener.video.ProgressCallback;
import base.app.player.listener.video.VideoCallbackAdapter;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Keeps one state number, set through setState, which also swaps the start button between the play
 * and pause icons. startPlayLogic releases any earlier IjkMediaPlayer, wires the prepared,
 * completion and error listeners, then prepares the source. clickStartIcon, onVideoPause and
 * onVideoResume each act only from the state that matches them and do nothing otherwise.
 * seekOnStart is used once, on prepared or on a resume with seek true, and then set back to 0.
 */
public class StandardVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected IjkMediaPlayer mediaPlayer;
    protected String url;
    protected String title;
    protected int currentState = CURRENT_STATE_NORMAL;
    protected long seekOnStart;
    protected VideoCallbackAdapter videoAllCallBack;
    protected ProgressCallback progressCallback;
    protected OnClarityChangeListener clarityChangeListener;
    private final ImageView startButton;
    private final ImageView backButton;

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> clickStartIcon());
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        currentState = CURRENT_STATE_NORMAL;
    }

    /** Opens the source; on prepared the callback hears it first, then playback starts at seekOnStart. */
    public void startPlayLogic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (videoAllCallBack != null) {
                videoAllCallBack.onPrepared(url);
            }
            player.start();
            setState(CURRENT_STATE_PLAYING);
            if (seekOnStart > 0) {
                player.seekTo(seekOnStart);
                seekOnStart = 0;
            }
        });
        player.setOnCompletionListener(mp -> {
            setState(CURRENT_STATE_AUTO_COMPLETE);
            if (videoAllCallBack != null) {
                videoAllCallBack.onAutoComplete(url);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            setState(CURRENT_STATE_ERROR);
            if (videoAllCallBack != null) {
                videoAllCallBack.onPlayError(url);
            }
            return true;
        });
        player.setDataSource(url);
        setState(CURRENT_STATE_PREPAREING);
        player.prepareAsync();
    }

    /** The start button: starts an idle player, pauses a playing one, resumes a paused one. */
    public void clickStartIcon() {
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
            if (videoAllCallBack != null) {
                videoAllCallBack.onStartClicked(url);
            }
            startPlayLogic();
        } else if (currentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (videoAllCallBack != null) {
                videoAllCallBack.onPauseClicked(url);
            }
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
            if (videoAllCallBack != null) {
                videoAllCallBack.onResumeClicked(url);
            }
        }
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            mediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    /** Resumes a paused player; seek true plays from seekOnStart when one is set. */
    public void onVideoResume(boolean seek) {
        if (currentState == CURRENT_STATE_PAUSE) {
            if (seek && seekOnStart > 0) {
                mediaPlayer.seekTo(seekOnStart);
                seekOnStart = 0;
            }
            mediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /** The stand-in's clock: plays ms further and reports the new position to the progress callback. */
    public void advance(long ms) {
        if (currentState != CURRENT_STATE_PLAYING) {
            return;
        }
        mediaPlayer.advance(ms);
        if (progressCallback != null && currentState == CURRENT_STATE_PLAYING) {
            int position = getCurrentPositionWhenPlaying();
            int duration = getDuration();
            // Multiplying as a long keeps large positions from overflowing an int; a duration of 0
            // reports 0 percent, and position 3000 of 12000 gives 300000 / 12000 = 25.
            progressCallback.onProgress(duration == 0 ? 0 : (int) (position * 100L / duration), position, duration);
        }
    }

    public int getCurrentPositionWhenPlaying() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getDuration();
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public long getSeekOnStart() {
        return seekOnStart;
    }

    public String getUrl() {
        return url;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = CURRENT_STATE_NORMAL;
    }

    public void setVideoAllCallBack(VideoCallbackAdapter callback) {
        videoAllCallBack = callback;
    }

    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    public void setClarityChangeListener(OnClarityChangeListener listener) {
        clarityChangeListener = listener;
    }

    public ImageView getStartButton() {
        return startButton;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    protected void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
