/* Stand-in for the video player library's control-bar visibility listener (no registry serves the player). */
package base.app.player.listener.video;

import android.view.View;

public interface OnControlVisibilityListener {
    void onVisibilityChanged(View view, boolean isShow);
}
