/* Stand-in for the face-detection camera SDK's preview view (com.elnoren.facedetection.widget.CameraView), which no
   registry serves. There is no camera device here: the view holds a TextureView as its (empty) preview at 16:9,
   start() opens the camera at once and tells the callbacks, and the display orientation is the display's rotation
   when the view is attached. The camera's sensor is taken as mounted at 90 degrees. */
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    private static final int SENSOR_ORIENTATION = 90;

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final TextureView textureView;
    private int facing = FACING_BACK;
    private int displayOrientation;

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void start() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    /** No device to release. */
    public void stop() {
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public AspectRatio getAspectRatio() {
        return AspectRatio.of(16, 9);
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /** The display's rotation in degrees (0, 90, 180, 270). */
    public void onDisplayOrientationChanged(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    /** How far the preview is turned to show upright on the display, as Camera.setDisplayOrientation computes it. */
    public int getCameraDisplayOrientation() {
        if (facing == FACING_FRONT) {
            return (360 - (SENSOR_ORIENTATION + displayOrientation) % 360) % 360;
        }
        return (SENSOR_ORIENTATION - displayOrientation + 360) % 360;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int rotation = getDisplay() == null ? Surface.ROTATION_0 : getDisplay().getRotation();
        onDisplayOrientationChanged(rotation * 90);
    }
}
