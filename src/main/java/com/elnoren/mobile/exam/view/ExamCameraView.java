/*
 * Extends the camera view with a snapshot overlay that can freeze the current preview frame, and
 * adds a small tip bar along the bottom. At a 16:9 aspect ratio with facing value 1, the preview
 * texture is shifted left by 15 dp in portrait at display rotation 90 or 270, or up by 34 dp
 * otherwise. captureSnapshot applies the same shift to the frozen frame so the frame lines up with
 * the preview. A visible snapshot is hidden 1000 ms after that camera opens. The shift direction
 * is chosen from screenOrientation when the camera opens, so setScreenOrientation has to run
 * before then.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.mobile.R;

import app.core.common.util.DisplayUtils;

public class ExamCameraView extends CameraView {

    public ImageView snapshotView;
    public TextView tipView;
    /**
     * Compared with Configuration.ORIENTATION_PORTRAIT. It starts at 0, which is not portrait, so
     * until setScreenOrientation runs the vertical-offset path is taken.
     */
    public int screenOrientation;
    /**
     * Pixel offsets last applied to the texture view, where zero means no shift; captureSnapshot
     * copies them into the snapshot matrix.
     */
    public int horizontalOffset;
    public int verticalOffset;

    /**
     * -1 matches no rotation, so the first onDisplayOrientationChanged call always counts as a
     * change.
     */
    public int displayRotation = -1;
    public Runnable hideSnapshotTask = new Runnable() {
        @Override
        public void run() {
            hideSnapshot();
        }
    };

    public ExamCameraView(Context context) {
        this(context, null);
    }

    public ExamCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The snapshot view is added before the tip view, so the tip is drawn over a frozen frame.
        initSnapshotView();
        initTipView();
        setupCameraListener();
    }

    @Override
    public void addCallback(@NonNull CameraView.Callback callback) {
        super.addCallback(callback);
    }

    @Override
    public void removeCallback(@NonNull CameraView.Callback callback) {
        super.removeCallback(callback);
    }

    private void setupCameraListener() {
        addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                if (cameraView.getFacing() == 1) {
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        updateHorizontalOffset();
                    } else {
                        updateVerticalOffset();
                    }
                    // A snapshot still showing when the camera opens is hidden one second later.
                    if (snapshotView.getVisibility() == View.VISIBLE) {
                        postDelayed(hideSnapshotTask, 1000);
                    }
                }
            }
        });
    }

    @Override
    public void onDisplayOrientationChanged(final int displayRotation) {
        // Repeated reports of the same rotation are ignored, and only portrait recomputes, and
        // then only the horizontal offset.
        if (this.displayRotation != displayRotation) {
            this.displayRotation = displayRotation;
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                updateHorizontalOffset();
            }
        }
    }

    private void updateHorizontalOffset() {
        if (AspectRatio.of(16, 9).equals(getAspectRatio())) {
            final TextureView view = getTextureView();
            if (view != null) {
                // Rotations 90 and 270 both use -15 dp. Any other rotation leaves the previous
                // offset and translation as they were.
                if (displayRotation == 90) {
                    horizontalOffset = DisplayUtils.dp2px(getContext(), -15);
                    view.setTranslationX(horizontalOffset);
                } else if(displayRotation == 270){
                    horizontalOffset = DisplayUtils.dp2px(getContext(),-15);
                    view.setTranslationX(horizontalOffset);
                }
            }
        }
    }

    private void updateVerticalOffset() {
        if (AspectRatio.of(16, 9).equals(getAspectRatio())) {
            final TextureView view = getTextureView();
            if (view != null) {
                // 横屏
                verticalOffset = DisplayUtils.dp2px(getContext(),-34);
                view.setTranslationY(verticalOffset);
            }
        }
    }

    /***
     * 初始化截图需要的视图
     */
    private void initSnapshotView() {
        snapshotView = new ImageView(getContext());
        snapshotView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // With MATRIX scaling the bitmap is drawn at its own size from the top-left, and
        // captureSnapshot can shift it through the image matrix.
        snapshotView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(snapshotView);
        // Starts hidden; captureSnapshot shows it.
        snapshotView.setVisibility(View.GONE);
    }

    private void initTipView(){
        tipView = new TextView(getContext());
        tipView.setText(R.string.exam_face_collecting);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        tipView.setTextColor(Color.parseColor("#FFFFFF"));
        tipView.setGravity(Gravity.CENTER);
        tipView.setSingleLine();
        tipView.setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable drawable = new GradientDrawable();
        // White 10 sp text on a translucent black bar, 18 dp high and pinned to the bottom edge.
        drawable.setColor(Color.parseColor("#40000000"));
        tipView.setBackground(drawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.height = DisplayUtils.dp2px(getContext(),18);
        params.gravity = Gravity.BOTTOM;
        tipView.setLayoutParams(params);
        addView(tipView);
    }

    /**
     * 隐藏截图
     */
    public void hideSnapshot(){
        // Clearing the bitmap drops the overlay's reference to the captured frame as well as
        // hiding it.
        snapshotView.setImageBitmap(null);
        snapshotView.setVisibility(View.GONE);
    }

    public void captureSnapshot(){
        try {

            final TextureView currentView = getTextureView();
            if (currentView != null) {
                // getBitmap returns a copy of the frame shown now, so the overlay keeps showing it
                // while the live preview behind it changes.
                final Bitmap preview = currentView.getBitmap();
                // 显示快照
                snapshotView.setVisibility(View.VISIBLE);
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // With no offset the image matrix is left as it is.
                    if (horizontalOffset != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postTranslate(horizontalOffset,0);
                        snapshotView.setImageMatrix(matrix);
                    }
                } else {
                    if (verticalOffset != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postTranslate(0,verticalOffset);
                        snapshotView.setImageMatrix(matrix);
                    }
                }
                snapshotView.setImageBitmap(preview);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        // Portrait only hides the tip bar; setting another orientation later does not show it
        // again.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
        }
    }

    public int getPictureRotation(){
        // Only 90 and 270 give a non-zero angle, and 0, 180 or any other value gives 0. With
        // facing value 1 the angle is subtracted from 360, so 90 becomes 270, 270 becomes 90 and 0
        // becomes 360.
        int angle = 0;
        final int degrees = getCameraDisplayOrientation();
        if (degrees == 90) {
            angle = Math.abs(degrees) % 360;
        } else if (degrees == 270) {
            angle = Math.abs(degrees);
        }
        if (getFacing() == 1){
            return 360 - angle;
        }
        return angle;
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a pending hide so it does not run after the view has left the window.
        removeCallbacks(hideSnapshotTask);
    }

    @Override public void stop() {
        super.stop();
    }

    @Override
    public void setFacing(int facing) {
        super.setFacing(facing);
    }
}
