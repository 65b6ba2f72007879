package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What the camera screen returns under the "data" extra: the operation (1 a picture) and the taken images.
 */
public class JCameraResult implements Parcelable {
    private int optMode;
    private List<Uri> imageUris;

    public JCameraResult() {
    }

    protected JCameraResult(Parcel in) {
        optMode = in.readInt();
        imageUris = in.createTypedArrayList(Uri.CREATOR);
    }

    public int getOptMode() {
        return optMode;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optMode);
        dest.writeTypedList(imageUris);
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
}
