package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the camera screen (group.ui.JCameraActivity, extra "JCameraConfig") is asked for: capture mode,
 * camera type, image count and the crop of a taken picture.
 */
public class JCameraConfig implements Parcelable {
    private int captureMode;
    private int cameraType;
    private int imageCount;
    private int mode;
    private CutImageConfig cutImageConfig;

    public JCameraConfig() {
    }

    protected JCameraConfig(Parcel in) {
        captureMode = in.readInt();
        cameraType = in.readInt();
        imageCount = in.readInt();
        mode = in.readInt();
        cutImageConfig = in.readParcelable(CutImageConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(captureMode);
        dest.writeInt(cameraType);
        dest.writeInt(imageCount);
        dest.writeInt(mode);
        dest.writeParcelable(cutImageConfig, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JCameraConfig> CREATOR = new Creator<JCameraConfig>() {
        @Override
        public JCameraConfig createFromParcel(Parcel in) {
            return new JCameraConfig(in);
        }

        @Override
        public JCameraConfig[] newArray(int size) {
            return new JCameraConfig[size];
        }
    };

    public static class Builder {
        private final JCameraConfig config = new JCameraConfig();

        public Builder setCutImageConfig(CutImageConfig cutImageConfig) {
            config.cutImageConfig = cutImageConfig;
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            config.captureMode = captureMode;
            return this;
        }

        public Builder setCameraType(int cameraType) {
            config.cameraType = cameraType;
            return this;
        }

        public Builder setImageCount(int imageCount) {
            config.imageCount = imageCount;
            return this;
        }

        public Builder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        public JCameraConfig build() {
            return config;
        }
    }

    /** The crop of a taken picture: aspect ratio and the longest side in pixels. */
    public static class CutImageConfig implements Parcelable {
        public int aspectX;
        public int aspectY;
        public int maxPx;

        public CutImageConfig() {
        }

        protected CutImageConfig(Parcel in) {
            aspectX = in.readInt();
            aspectY = in.readInt();
            maxPx = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(aspectX);
            dest.writeInt(aspectY);
            dest.writeInt(maxPx);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CutImageConfig> CREATOR = new Creator<CutImageConfig>() {
            @Override
            public CutImageConfig createFromParcel(Parcel in) {
                return new CutImageConfig(in);
            }

            @Override
            public CutImageConfig[] newArray(int size) {
                return new CutImageConfig[size];
            }
        };
    }
}
