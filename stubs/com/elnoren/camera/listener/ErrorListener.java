/* Stand-in for the JCameraView camera SDK's error callback (com.elnoren.camera.listener.ErrorListener). */
package com.elnoren.camera.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError(String fileName);

    void singerOptartionToast();
}
