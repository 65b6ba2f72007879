/*
 * Carries the settings for one WeChat share (Moments or chat, title, description, link and image
 * URL) and passes them between Android components as a Parcelable. Callers fill an instance made
 * by the no-argument constructor through its setters, writeToParcel flattens it, and CREATOR
 * rebuilds it through the Parcel constructor.
 */
package com.elnoren.yanjingsmart.wxapi;

import android.os.Parcel;
import android.os.Parcelable;

public class WXShareBean implements Parcelable {

    private boolean isFrients;//true朋友圈，false微信，默认false
    private String titleText;//标题
    private String withText;//描述
    private String withTargetUrl;//链接
    private String withMedia;//照片的链接


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on
     * either side misaligns every field after it.
     */
    protected WXShareBean(Parcel in) {
        // Any nonzero byte means true, so the 1 or 0 written below round-trips.
        isFrients = in.readByte() != 0;
        titleText = in.readString();
        withText = in.readString();
        withTargetUrl = in.readString();
        withMedia = in.readString();
    }

    public static final Creator<WXShareBean> CREATOR = new Creator<WXShareBean>() {
        @Override
        public WXShareBean createFromParcel(Parcel in) {
            return new WXShareBean(in);
        }

        @Override
        public WXShareBean[] newArray(int size) {
            return new WXShareBean[size];
        }
    };

    /**
     * The flag starts false and the strings start null until setters run; null strings come back
     * as null after a parcel round trip.
     */
    public WXShareBean() {

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFrients ? 1 : 0));
        dest.writeString(titleText);
        dest.writeString(withText);
        dest.writeString(withTargetUrl);
        dest.writeString(withMedia);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }
    public boolean isFrients() {
        return isFrients;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getWithText() {
        return withText;
    }

    public String getWithTargetUrl() {
        return withTargetUrl;
    }

    public String getWithMedia() {
        return withMedia;
    }


    public void setIsFrients(boolean isFrients) {
        this.isFrients = isFrients;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setWithText(String withText) {
        this.withText = withText;
    }

    public void setWithTargetUrl(String withTargetUrl) {
        this.withTargetUrl = withTargetUrl;
    }

    public void setWithMedia(String withMedia) {
        this.withMedia = withMedia;
    }
}
