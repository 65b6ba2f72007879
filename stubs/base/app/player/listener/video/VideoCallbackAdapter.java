/* Stand-in for the video player library's all-events callback with empty defaults (a GSYVideoPlayer-style
   player that no registry serves). Each event gets the source url. */
package base.app.player.listener.video;

public class VideoCallbackAdapter {
    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }

    public void onStartClicked(String url, Object... objects) {
    }

    public void onPauseClicked(String url, Object... objects) {
    }

    public void onResumeClicked(String url, Object... objects) {
    }

    public void onPauseFullscreenClicked(String url, Object... objects) {
    }

    public void onResumeFullscreenClicked(String url, Object... objects) {
    }

    public void onPlayStateChanged(String url, Object... objects) {
    }

    public void onSeekStart(String url, Object... objects) {
    }

    public void onSeekbarSeek(String url, Object... objects) {
    }

    public void onTouchSeek(String url, Object... objects) {
    }
}
