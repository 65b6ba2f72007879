/*
 * Sets out the contract between a video player and its drawing surface. The player pushes video
 * size, pixel aspect, rotation and scaling mode into the view. The view reports its surface's
 * creation, resize and destruction to each registered Callback, handing over a SurfaceHolder that
 * can bind that surface to an IMediaPlayer.
 */
package lib.main.app.widget.render;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view that a video player draws into, and that tells its callbacks when its surface comes,
 * changes and goes.
 */
public interface RenderView {
    View getView();

    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * The sample aspect ratio is sarNum/sarDen; 4/3 means each video pixel is drawn 4/3 as wide as
     * it is tall.
     */
    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull Callback callback);

    void removeRenderCallback(@NonNull Callback callback);

    interface SurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer mediaPlayer);

        @NonNull
        RenderView getRenderView();
    }

    interface Callback {
        void onSurfaceCreated(@NonNull SurfaceHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull SurfaceHolder holder);
    }
}
