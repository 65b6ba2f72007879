/* Stand-in for the video player library's screenshot listener (no registry serves the player). */
package base.app.player.listener.video;

import android.graphics.Bitmap;

public interface OnScreenshotListener {
    void onShot(Bitmap bitmap);
}
