package com.elnoren.mobile.exam.collect;

import android.app.Activity;
import android.content.Intent;

/**
 * Face collection while a course video plays: whether a face check is due (collection enabled
 * and, when a base time is set, the video paused at least that long ago) and the in-app capture's
 * running state with the capture config it was started with.
 */
public class FaceCollectManager {
    private static final FaceCollectManager INSTANCE = new FaceCollectManager();

    private boolean enabled = true;
    private long baseTime;
    private boolean capturing;
    private String captureConfig;
    private String pageId;

    public static FaceCollectManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldCollect(long now) {
        return enabled && now >= baseTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public void startCapture(int sourceType, String pageId, int collectType, Activity activity, Object extra, String captureConfig) {
        this.pageId = pageId;
        this.captureConfig = captureConfig;
        capturing = true;
    }

    public void resumeCapture() {
        capturing = captureConfig != null;
    }

    public void stopCapture() {
        capturing = false;
    }

    public boolean isCapturing() {
        return capturing;
    }

    /** The face page's result turns collection back on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        enabled = true;
    }

    public void destroy() {
        capturing = false;
        captureConfig = null;
        pageId = null;
        enabled = true;
        baseTime = 0;
    }
}
