/* Stand-in for the JCameraView camera SDK's preview-and-shutter view (com.elnoren.camera.JCameraView): there is
   no camera here. Its shutter button "takes" the picture file that the setting elnoren.camera.picture names (what
   the camera sees), else a generated bitmap (a solid frame of the preview's size), and hands it to the listener: a
   click as a photo (captureSuccess), a long click as an OCR shot (onCaptureOcr). The settings are taken and not
   used. */
package com.elnoren.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    /** The setting that names a picture file for the camera to see. */
    public static final String PICTURE_PROPERTY = "elnoren.camera.picture";
    private ImageView holder;
    private JCameraListener listener;
    private boolean editing;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void doInitView() {
        holder = new ImageView(getContext());
        holder.setVisibility(GONE);
        addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button shutter = new Button(getContext());
        shutter.setContentDescription("capture");
        shutter.setOnClickListener(v -> capture(false));
        shutter.setOnLongClickListener(v -> capture(true));
        addView(shutter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    private boolean capture(boolean ocr) {
        if (listener == null) {
            return false;
        }
        String picture = System.getProperty(PICTURE_PROPERTY);
        Bitmap frame = picture != null ? BitmapFactory.decodeFile(picture) : null;
        if (frame == null) {
            frame = Bitmap.createBitmap(Math.max(getWidth(), 64), Math.max(getHeight(), 64), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
        }
        if (ocr) {
            listener.onCaptureOcr(frame, true, 0);
        } else {
            listener.captureSuccess(frame);
        }
        return true;
    }

    public void setCaptureType(int captureType) {
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.listener = listener;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
    }

    public void setSaveVideoPath(String path) {
    }

    public void setFeatures(int features) {
    }

    public void setRecordType(int recordType) {
    }

    public void setCameraId(int cameraId) {
    }

    public void setShowEditButton(boolean show) {
    }

    public void setMaxPreviewWith(int width) {
    }

    public void setMediaQuality(int quality) {
    }

    public void setShowMode(int showMode, int maxImage) {
    }

    public void setDuration(int duration) {
    }

    public void setShouldStopVideo(boolean stop) {
    }

    public void setBitmap(Bitmap bitmap) {
        holder.setImageBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap, ImageView.ScaleType scaleType) {
        holder.setScaleType(scaleType);
        holder.setImageBitmap(bitmap);
    }

    public void setIvHolderVisible(int visibility) {
        holder.setVisibility(visibility);
    }

    public boolean isEditing() {
        return editing;
    }

    public void showSwitchButton() {
    }

    public void stopVideo() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
