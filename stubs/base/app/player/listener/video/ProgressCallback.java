/* Stand-in for the video player library's progress listener (no registry serves the player). */
package base.app.player.listener.video;

public abstract class ProgressCallback {
    public abstract void onProgress(int progressPercent, int currentPlayingProgress, int videoDuration);
}
