/* Stand-in for the video player library's clarity listener (a GSYVideoPlayer-style player that no registry serves). */
package base.app.player.listener.video;

import com.elnoren.videoplayer.model.ClarityItem;

public interface OnClarityChangeListener {
    void onClarityChanged(ClarityItem clarityItem);

    void onClarityCancel(ClarityItem clarityItem);
}
