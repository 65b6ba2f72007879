/* Stand-in for the JCameraView camera SDK's capture callback (com.elnoren.camera.listener.JCameraListener). */
package com.elnoren.camera.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void captureSuccess(List<Uri> imagePaths);

    void recordSuccess(String videoPath, Bitmap firstFrame);

    void editImage(Bitmap bitmap);

    boolean hasAudioPermission();

    void onCaptureOcr(Bitmap bitmap, boolean vertical, int rotation);

    void onQuickCapture(Bitmap bitmap);

    void quit();
}
