/*
 * The player passes the video size and sample aspect ratio through the setters, and each setter
 * asks for a new layout so onMeasure can trim one side to the video's shape. Rotation goes
 * straight to the view. The TextureView's surface events are forwarded to the registered
 * callbacks, each with a fresh Holder. A player binds to a Holder by wrapping the current
 * SurfaceTexture in a Surface.
 */
package com.elnoren.mobile.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lib.main.app.widget.render.RenderView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A TextureView render target: it keeps the video's size, aspect and rotation, sizes itself to
 * the video's aspect, and hands its surface to the callbacks. A TextureView keeps any size, so it
 * never waits for a resize.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    /**
     * Callbacks are kept in the order added. The event loops iterate over a copy, so a callback
     * may add or remove itself while it is being notified.
     */
    private final List<Callback> callbacks = new ArrayList<>();
    /**
     * Set while the texture is available and cleared on destroy. addRenderCallback and
     * Holder.bindToMediaPlayer read it to tell whether a surface exists yet.
     */
    private SurfaceTexture surfaceTexture;
    private int videoWidth;
    private int videoHeight;
    /**
     * These are the parts of the sample aspect ratio. When either is zero or less, onMeasure
     * treats the pixels as square.
     */
    private int sarNum;
    private int sarDen;

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        setRotation(degree);
    }

    /** Only fitting the whole video into the view (0) is offered. */
    @Override
    public void setAspectRatio(int aspectRatio) {
        // The argument is ignored; only a new measure pass is asked for.
        requestLayout();
    }

    @Override
    public void addRenderCallback(@NonNull Callback callback) {
        callbacks.add(callback);
        // A callback added after the texture became available would otherwise miss
        // onSurfaceCreated, so it is told at once, with the view's current size.
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(new Holder(), getWidth(), getHeight());
        }
    }

    @Override
    public void removeRenderCallback(@NonNull Callback callback) {
        callbacks.remove(callback);
    }

    /** Fits the video's aspect (with its sample aspect ratio) into the space given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the video's own size when the spec is UNSPECIFIED, and otherwise
        // the size the parent offers.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Display aspect is width times the pixel aspect, divided by height. For example, a
            // 720x576 video with a sample ratio of 16:15 gives 720*1.0667/576 ≈ 1.333.
            float aspect = videoWidth * (sarNum > 0 && sarDen > 0 ? sarNum / (float) sarDen : 1f) / videoHeight;
            // The side that is too long for the aspect is cut. In a 1080x1080 space with aspect
            // 1.333, the space ratio 1.0 is not wider, so height becomes 1080/1.333 = 810, giving
            // 1080x810.
            if (width / (float) height > aspect) {
                width = (int) (height * aspect);
            } else {
                height = (int) (width / aspect);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(new Holder(), width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The format argument is always passed as 0.
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(new Holder(), 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Callbacks hear of the destruction before the field is cleared, so a Holder used during
        // the call still sees the texture.
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(new Holder());
        }
        surfaceTexture = null;
        // Returning true tells the TextureView it may release the SurfaceTexture after this
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class Holder implements RenderView.SurfaceHolder {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mediaPlayer) {
            if (mediaPlayer != null && surfaceTexture != null) {
                // Each bind wraps the texture in a new Surface. With no texture yet the call does
                // nothing, so binding has to wait for onSurfaceCreated.
                mediaPlayer.setSurface(new Surface(surfaceTexture));
            }
        }

        @NonNull
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }
    }
}
