package base.app.study.video.event;

/**
 * Hears a drag on the video surface: its start, and its end with the fullscreen state and the
 * position dragged to.
 */
public interface OnTouchSurfaceListener {
    void onTouchStart();

    void onTouchEnd(boolean fullscreenState, int progressAfterDrag);
}
