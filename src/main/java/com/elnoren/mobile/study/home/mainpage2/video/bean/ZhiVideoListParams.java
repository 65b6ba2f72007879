/*
 * Carries the single puid that picks a user's shared videos across an Android Parcel, built
 * through create4PersonInfo. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, so any new field has to be added to both at once.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which short videos a video list shows: those a user shares (create4PersonInfo).
 */
public class ZhiVideoListParams implements Parcelable {
    private String puid;

    public static ZhiVideoListParams create4PersonInfo(String puid) {
        ZhiVideoListParams params = new ZhiVideoListParams();
        params.puid = puid;
        return params;
    }

    public ZhiVideoListParams() {
    }

    /**
     * Reads back exactly what writeToParcel wrote; puid may come back null if it was never set.
     */
    protected ZhiVideoListParams(Parcel in) {
        puid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    public static final Creator<ZhiVideoListParams> CREATOR = new Creator<ZhiVideoListParams>() {
        @Override
        public ZhiVideoListParams createFromParcel(Parcel in) {
            return new ZhiVideoListParams(in);
        }

        @Override
        public ZhiVideoListParams[] newArray(int size) {
            return new ZhiVideoListParams[size];
        }
    };
}
