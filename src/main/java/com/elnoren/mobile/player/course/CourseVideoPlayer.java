/*
 * Extends the standard video player with extra layers and controls built in code. The constructor
 * stacks three full-size frames: the own layout (hidden), the upper layer (shown) and the loading
 * cover (hidden). It then adds a bottom subtitle line and a top bar holding three buttons that
 * start hidden. A clarity switch carries the playback position over to the new source, and
 * getLastPlayedProgressMax reports the furthest point reached. The other methods wrap pause and
 * resume, set flags and listeners, or hand out the built views to the hosting screen.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.ClarityItem;

import base.app.player.control.OnWifiDialogClickListener;
import base.app.player.listener.video.OnScreenshotListener;
import base.app.player.video.StandardVideoPlayer;
import base.app.study.video.event.OnTouchSurfaceListener;

/**
 * The course video player: the standard player with a top bar (clarity, note and screenshot
 * buttons), an overlay layer of its own, a layer above it, a loading cover and the subtitle line. It
 * remembers the furthest point played, and a clarity switch goes on from the current position.
 */
public class CourseVideoPlayer extends StandardVideoPlayer {
    private final LinearLayout topBar;
    private final TextView tvClarity;
    private final TextView writeNoteButton;
    private final TextView shotScreenButton;
    private final FrameLayout selfLayout;
    private final FrameLayout upperView;
    private final FrameLayout loadingContainer;
    private final ProgressBar loadingView;
    private final TextView subtitleView;
    private FrameLayout moreContainer;
    private LineAndClarityView clarityView;
    private CourseLanguageDataSource languageDataSource;
    private OnTouchSurfaceListener onTouchSurfaceListener;
    private OnWifiDialogClickListener wifiDialogClickListener;
    private ClarityItem currentClarity;
    private String defaultSubTitles;
    private boolean canTraceAfter;
    private boolean canSpeed;
    /**
     * Furthest position as stored by the host; getLastPlayedProgressMax never reports less than
     * the current position.
     */
    private int lastPlayedProgressMax;

    public CourseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of addView calls sets drawing order: the loading cover draws above the upper
        // view, and the subtitle line and top bar draw above all three frames.
        selfLayout = addLayer(new FrameLayout(context), View.GONE);
        upperView = addLayer(new FrameLayout(context), View.VISIBLE);
        loadingContainer = addLayer(new FrameLayout(context), View.GONE);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        // The spinner starts hidden inside a hidden cover, so both must be shown before it
        // appears.
        loadingContainer.addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setVisibility(View.GONE);
        addView(subtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.END);
        // barButton adds to topBar, so topBar must exist before these calls; the buttons join the
        // bar in call order: clarity, note, screenshot.
        tvClarity = barButton(R.string.course_player_clarity);
        // clarityView is read at click time, so a view set later through setClarityView is used;
        // when none is set, the click only empties the upper view.
        tvClarity.setOnClickListener(v -> showInUpperView(clarityView));
        writeNoteButton = barButton(R.string.course_player_write_note);
        shotScreenButton = barButton(R.string.course_player_screenshot);
        // Added last, the top bar draws over every layer.
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private FrameLayout addLayer(FrameLayout layer, int visibility) {
        layer.setVisibility(visibility);
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layer;
    }

    private TextView barButton(int text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(16, 16, 16, 16);
        // Bar buttons start hidden; the host shows the ones it needs through the getters.
        button.setVisibility(View.GONE);
        topBar.addView(button);
        return button;
    }

    private void showInUpperView(View view) {
        upperView.removeAllViews();
        if (view != null) {
            // A view can have only one parent, so it is first detached from its current one. A
            // null view just clears the layer.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            upperView.addView(view);
        }
    }

    public void setUpPath(String url, boolean cacheWithPlay, String title) {
        setUp(url, cacheWithPlay, title);
    }

    public void setUpClarity(ClarityItem clarityItem, boolean cacheWithPlay, String title) {
        currentClarity = clarityItem;
        setUp(clarityItem.getUrl(), cacheWithPlay, title);
    }

    /** Plays another source from where this one is. */
    public void switchClarity(ClarityItem clarityItem) {
        // The position is read before setUp replaces the source, so the new clarity resumes at the
        // same spot: at 65000 the new URL seeks to 65000.
        int position = getCurrentPositionWhenPlaying();
        currentClarity = clarityItem;
        // Unlike setUpClarity, this passes cacheWithPlay false; title is the base player's current
        // title.
        setUp(clarityItem.getUrl(), false, title);
        setSeekOnStart(position);
        startPlayLogic();
        // A null clarityChangeListener from the base player is skipped.
        if (clarityChangeListener != null) {
            clarityChangeListener.onClarityChanged(clarityItem);
        }
    }

    public ClarityItem getCurrentClarity() {
        return currentClarity;
    }

    public boolean isPlaying() {
        // An exact state match, so a player in any other state, such as preparing, counts as
        // neither playing nor paused.
        return currentState == CURRENT_STATE_PLAYING;
    }

    public boolean isPaused() {
        return currentState == CURRENT_STATE_PAUSE;
    }

    public void pausePlay() {
        onVideoPause();
    }

    /** seek true plays from the time set by setVideoPlayTime. */
    public void resumePlay(boolean seek) {
        onVideoResume(seek);
    }

    public void setVideoPlayTime(long time) {
        setSeekOnStart(time);
    }

    /** The furthest point played, at least the current position. */
    public int getLastPlayedProgressMax() {
        // For example, stored 30000 while playing at 45000 gives 45000; after seeking back to
        // 10000 it still gives 30000.
        return Math.max(lastPlayedProgressMax, getCurrentPositionWhenPlaying());
    }

    public void setLastPlayedProgressMax(int lastPlayedProgressMax) {
        this.lastPlayedProgressMax = lastPlayedProgressMax;
    }

    public void takeScreenshot(OnScreenshotListener listener) {
        // Taking the maximum with 1 keeps createBitmap from throwing when the view is not yet laid
        // out and has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        // The listener runs on the calling thread before this method returns.
        listener.onShot(bitmap);
    }

    public void setDefaultSize(int width, int height) {
        // These set only minimum sizes; the view can still grow larger under its layout params.
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void setDefaultSubTitles(String subtitles) {
        defaultSubTitles = subtitles;
    }

    public void showSubtitles(String subtitles) {
        subtitleView.setText(subtitles);
        // A null text hides the line; an empty string keeps it visible but blank.
        subtitleView.setVisibility(subtitles == null ? View.GONE : View.VISIBLE);
    }

    public void setMoreView(View moreView) {
        // The container is created on the first call and added at the end of the top bar, after
        // the three buttons; later calls replace its single child.
        if (moreContainer == null) {
            moreContainer = new FrameLayout(getContext());
            topBar.addView(moreContainer);
        }
        moreContainer.removeAllViews();
        moreContainer.addView(moreView);
    }

    public void setTopbarVisibility(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The base player's back button shows and hides together with the bar.
        getBackButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShowCenterPlayButton(boolean show) {
        getStartButton().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setClarityView(LineAndClarityView clarityView) {
        this.clarityView = clarityView;
    }

    public void setLanguageDataSource(CourseLanguageDataSource languageDataSource) {
        this.languageDataSource = languageDataSource;
    }

    public void setCanTraceAfter(boolean canTraceAfter) {
        this.canTraceAfter = canTraceAfter;
    }

    public void setCanSpeed(boolean canSpeed) {
        this.canSpeed = canSpeed;
    }

    public void setOnTouchSurfaceListener(OnTouchSurfaceListener listener) {
        onTouchSurfaceListener = listener;
    }

    public void setWifiDialogClickListener(OnWifiDialogClickListener listener) {
        wifiDialogClickListener = listener;
    }

    public TextView getTvClarity() {
        return tvClarity;
    }

    public View getWriteNoteButton() {
        return writeNoteButton;
    }

    public View getShotScreenButton() {
        return shotScreenButton;
    }

    public ViewGroup getSelfLayout() {
        return selfLayout;
    }

    public ViewGroup getUpperView() {
        return upperView;
    }

    public View getLoadingContainer() {
        return loadingContainer;
    }

    public View getLoadingView() {
        return loadingView;
    }
}
