/* Stand-in for the video player library's option builder (a GSYVideoOptionBuilder-style builder; no
   registry serves the player). The stand-in player has no control bar, so only the callbacks and the
   back action are applied; the display options have no effect. */
package base.app.player.option;

import android.view.View;

import base.app.player.listener.video.OnClarityChangeListener;
import base.app.player.listener.video.OnControlVisibilityListener;
import base.app.player.listener.video.ProgressCallback;
import base.app.player.listener.video.VideoCallbackAdapter;
import base.app.player.video.StandardVideoPlayer;

/**
 * Stores the back button's visibility and click listener and three callbacks; every other setter
 * returns the builder and keeps nothing. build copies the stored values into the given player, so
 * an unset callback reaches it as null, and the back button is hidden unless
 * setBackButtonVisible(true) was called.
 */
public class PlayerOptionBuilder {
    private boolean backButtonVisible;
    private View.OnClickListener backClickListener;
    private VideoCallbackAdapter videoAllCallBack;
    private ProgressCallback progressCallback;
    private OnClarityChangeListener clarityChangeListener;

    public PlayerOptionBuilder setDismissControlTime(int ms) {
        return this;
    }

    public PlayerOptionBuilder setBackButtonVisible(boolean visible) {
        backButtonVisible = visible;
        return this;
    }

    public PlayerOptionBuilder setBackClickListener(View.OnClickListener listener) {
        backClickListener = listener;
        return this;
    }

    public PlayerOptionBuilder setTouchEnabled(boolean enabled) {
        return this;
    }

    public PlayerOptionBuilder setNeedLockFull(boolean need) {
        return this;
    }

    public PlayerOptionBuilder setRotateViewAuto(boolean auto) {
        return this;
    }

    public PlayerOptionBuilder setLockLand(boolean lock) {
        return this;
    }

    public PlayerOptionBuilder setControlVisibilityListener(OnControlVisibilityListener listener) {
        return this;
    }

    public PlayerOptionBuilder setSeekEnabled(boolean enabled) {
        return this;
    }

    public PlayerOptionBuilder setCacheWithPlay(boolean cache) {
        return this;
    }

    public PlayerOptionBuilder setShowTitle(boolean show) {
        return this;
    }

    public PlayerOptionBuilder setVideoAllCallBack(VideoCallbackAdapter callback) {
        videoAllCallBack = callback;
        return this;
    }

    public PlayerOptionBuilder setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
        return this;
    }

    public PlayerOptionBuilder setClarityChangeListener(OnClarityChangeListener listener) {
        clarityChangeListener = listener;
        return this;
    }

    public void build(StandardVideoPlayer player) {
        player.setVideoAllCallBack(videoAllCallBack);
        player.setProgressCallback(progressCallback);
        player.setClarityChangeListener(clarityChangeListener);
        player.getBackButton().setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
        player.getBackButton().setOnClickListener(backClickListener);
    }
}
