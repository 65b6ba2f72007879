/*
 * Carries a cloud request's unit id, mirror flag and mirror base URL, with a setter for each, and
 * passes between components as a Parcelable. writeToParcel writes fid, isMirror and mirrorConfig
 * in that order, and CREATOR reads them back in the same order through the constructor.
 */
package com.elnoren.mobile.mirror.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The unit (fid) a cloud request goes to, whether that unit runs a mirror (isMirror 1) and the mirror's
 * base URL.
 */
public class MirrorConfig implements Parcelable {
    private String fid;
    private int isMirror;
    private String mirrorConfig;

    public MirrorConfig(String fid, int isMirror, String mirrorConfig) {
        this.fid = fid;
        this.isMirror = isMirror;
        this.mirrorConfig = mirrorConfig;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeInt(isMirror);
        dest.writeString(mirrorConfig);
    }

    public static final Creator<MirrorConfig> CREATOR = new Creator<MirrorConfig>() {
        @Override
        public MirrorConfig createFromParcel(Parcel in) {
            // The read order must match the write order in writeToParcel, or the two strings come
            // back swapped.
            return new MirrorConfig(in.readString(), in.readInt(), in.readString());
        }

        @Override
        public MirrorConfig[] newArray(int size) {
            return new MirrorConfig[size];
        }
    };
}
