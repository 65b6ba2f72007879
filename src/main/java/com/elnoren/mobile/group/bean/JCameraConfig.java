/*
 * Carries the camera screen's settings as a Parcelable so they can travel in an Intent or Bundle.
 * Fields are set through the setters or the nested Builder. writeToParcel writes them field by
 * field, and the Parcel constructor reads them back in the same order through CREATOR. The
 * optional crop settings travel behind a presence flag. The Builder fills one instance, and build
 * hands out that same instance.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the camera screen is set up with: where it saves, what it may shoot, how many, and the crop of a quick
 * capture. Zero and empty values mean "use the screen's default".
 */
public class JCameraConfig implements Parcelable {
    private String imageHome;
    private String videoHome;
    private int maxImage;
    private int duration;
    private int status;
    private int captureType;
    private int recordType;
    private int cameraId;
    private boolean showEditButton;
    private int maxPreviewWith;
    private int showMode;
    private boolean videoNeedCompress;
    private String singleOptMessage;
    /**
     * Defaults to 100 only for objects made here; one read from a parcel takes whatever value was
     * written, including 0.
     */
    private int captureQuality = 100;
    private CutImageConfig cutImageConfig;

    public JCameraConfig() {
    }

    /**
     * Must read exactly the sequence writeToParcel writes: fourteen plain values, then the crop
     * flag and, when it is 1, four crop values. Reordering or adding a field on only one side
     * shifts every later read and corrupts the object.
     */
    protected JCameraConfig(Parcel in) {
        imageHome = in.readString();
        videoHome = in.readString();
        maxImage = in.readInt();
        duration = in.readInt();
        status = in.readInt();
        captureType = in.readInt();
        recordType = in.readInt();
        cameraId = in.readInt();
        // Booleans travel as ints: 1 means true, and any other value means false.
        showEditButton = in.readInt() == 1;
        maxPreviewWith = in.readInt();
        showMode = in.readInt();
        videoNeedCompress = in.readInt() == 1;
        singleOptMessage = in.readString();
        captureQuality = in.readInt();
        // A 0 flag leaves cutImageConfig null, so a config sent without a crop arrives without
        // one.
        if (in.readInt() == 1) {
            cutImageConfig = new CutImageConfig();
            cutImageConfig.aspectX = in.readInt();
            cutImageConfig.aspectY = in.readInt();
            cutImageConfig.maxPx = in.readInt();
            cutImageConfig.fitScreenWidth = in.readInt() == 1;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageHome);
        dest.writeString(videoHome);
        dest.writeInt(maxImage);
        dest.writeInt(duration);
        dest.writeInt(status);
        dest.writeInt(captureType);
        dest.writeInt(recordType);
        dest.writeInt(cameraId);
        // Written as 1 or 0 to match the readInt() == 1 test on the reading side.
        dest.writeInt(showEditButton ? 1 : 0);
        dest.writeInt(maxPreviewWith);
        dest.writeInt(showMode);
        dest.writeInt(videoNeedCompress ? 1 : 0);
        dest.writeString(singleOptMessage);
        dest.writeInt(captureQuality);
        // The presence flag goes first so the reader knows whether the four crop ints follow; a
        // null crop writes nothing more.
        dest.writeInt(cutImageConfig == null ? 0 : 1);
        if (cutImageConfig != null) {
            dest.writeInt(cutImageConfig.aspectX);
            dest.writeInt(cutImageConfig.aspectY);
            dest.writeInt(cutImageConfig.maxPx);
            dest.writeInt(cutImageConfig.fitScreenWidth ? 1 : 0);
        }
    }

    /**
     * Returns 0 because no file descriptors are written, so no special content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract: the platform looks up this static field to rebuild
     * instances from a parcel and to make typed arrays.
     */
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

    public String getImageHome() {
        return imageHome;
    }

    public void setImageHome(String imageHome) {
        this.imageHome = imageHome;
    }

    public String getVideoHome() {
        return videoHome;
    }

    public void setVideoHome(String videoHome) {
        this.videoHome = videoHome;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The features the camera offers (photo, video, both), as the camera view takes them. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCaptureType() {
        return captureType;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isShowEditButton() {
        return showEditButton;
    }

    public int getMaxPreviewWith() {
        return maxPreviewWith;
    }

    public int getShowMode() {
        return showMode;
    }

    public boolean isVideoNeedCompress() {
        return videoNeedCompress;
    }

    public String getSingleOptMessage() {
        return singleOptMessage;
    }

    public int getCaptureQuality() {
        return captureQuality;
    }

    public CutImageConfig getCutImageConfig() {
        return cutImageConfig;
    }

    public void setCutImageConfig(CutImageConfig cutImageConfig) {
        this.cutImageConfig = cutImageConfig;
    }

    /** The crop a quick capture goes through: the aspect ratio and the longest side in pixels. */
    public static class CutImageConfig {
        public int aspectX;
        public int aspectY;
        public int maxPx;
        public boolean fitScreenWidth;
    }

    public static class Builder {
        /**
         * Every setter writes straight into this one instance, and build returns it without
         * copying, so changes made through the builder after build still reach the returned
         * config.
         */
        private final JCameraConfig config = new JCameraConfig();

        public Builder setCutImageConfig(CutImageConfig cutImageConfig) {
            config.cutImageConfig = cutImageConfig;
            return this;
        }

        public Builder setCaptureMode(int captureType) {
            config.captureType = captureType;
            return this;
        }

        /**
         * Writes the same status field as setButtonState; whichever is called last wins.
         */
        public Builder setCameraType(int status) {
            config.status = status;
            return this;
        }

        /**
         * Shares the maxImage field with setMaxCount; the later call decides the count.
         */
        public Builder setImageCount(int maxImage) {
            config.maxImage = maxImage;
            return this;
        }

        /** 257 capture photos, 258 record videos, 259 both. */
        public Builder setButtonState(int state) {
            config.status = state;
            return this;
        }

        /** The hint shown over the capture button. */
        public Builder setTip(String tip) {
            config.singleOptMessage = tip;
            return this;
        }

        /** The camera screen here has no album entry. */
        public Builder setShowAlbum(boolean showAlbum) {
            return this;
        }

        public Builder setMode(int mode) {
            config.showMode = mode;
            return this;
        }

        public Builder setMaxCount(int count) {
            config.maxImage = count;
            return this;
        }

        public JCameraConfig build() {
            return config;
        }
    }
}
