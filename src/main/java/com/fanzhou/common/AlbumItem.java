/*
 * Carries a picked media path and its type as an int, and can travel through a Parcel or Java
 * serialization. writeToParcel and CREATOR must keep the same order: path, then type.
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image or video picked from the album: its path and media type (a MEDIATYPE ordinal).
 */
public class AlbumItem implements Parcelable, java.io.Serializable {
    public enum MEDIATYPE {
        TYPE_IMAGE, TYPE_VIDEO
    }

    private String mediaPath;
    /**
     * Stored as an int by ordinal: 0 for TYPE_IMAGE, 1 for TYPE_VIDEO.
     */
    private int mediaType;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeInt(mediaType);
    }

    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            // Fields are assigned directly because there is no type setter. The reading order
            // matches the writing order.
            AlbumItem item = new AlbumItem();
            item.mediaPath = in.readString();
            item.mediaType = in.readInt();
            return item;
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };
}
