/*
 * Carries the camera screen's outcome as a Parcelable. The constructor and writeToParcel handle
 * the four fields in the same order, and CREATOR rebuilds instances on the receiving side.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera screen hands back under "data": the mode (photo or video), the image files (a video's
 * cover), the video file and the OCR text.
 */
public class JCameraResult implements Parcelable {
    private int optMode;
    private List<Uri> imageUris;
    private Uri videoUri;
    private String ocrResult;

    public JCameraResult() {
    }

    /**
     * Reads in the order writeToParcel writes. A list written as null comes back as null from
     * createTypedArrayList, so callers of getImageUris must allow for null.
     */
    protected JCameraResult(Parcel in) {
        optMode = in.readInt();
        imageUris = in.createTypedArrayList(Uri.CREATOR);
        videoUri = in.readParcelable(Uri.class.getClassLoader());
        ocrResult = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optMode);
        // A null list is written as null rather than as an empty list, which keeps absent and
        // empty apart across the parcel.
        dest.writeTypedList(imageUris == null ? null : new ArrayList<>(imageUris));
        // Uri is itself Parcelable, so the video travels with its class written and is read back
        // with Uri's class loader.
        dest.writeParcelable(videoUri, flags);
        dest.writeString(ocrResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel in) {
            return new JCameraResult(in);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };

    public int getOptMode() {
        return optMode;
    }

    public void setOptMode(int optMode) {
        this.optMode = optMode;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public void setOcrResult(String ocrResult) {
        this.ocrResult = ocrResult;
    }
}
