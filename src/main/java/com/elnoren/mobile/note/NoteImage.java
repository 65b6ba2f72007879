/*
 * Holds one image of a note as ContentItems builds it: its code in the note text, a local file
 * path or a remote URL, and its pixel size. It is Parcelable so it can travel in an Intent or
 * Bundle; writeToParcel and CREATOR must agree on field order.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a note: its code in the note, local file, remote URL and size.
 */
public class NoteImage implements Parcelable {
    private String code;
    /**
     * In images built by ContentItems, exactly one of localPath and imgUrl is non-null.
     */
    private String localPath;
    private String imgUrl;
    private int width;
    private int height;
    private int position;
    private String litimg;
    private int litWidth;
    private int litHeight;
    private boolean uploadOriginal;

    public NoteImage(String code, String localPath, String imgUrl, int width, int height) {
        this.code = code;
        this.localPath = localPath;
        this.imgUrl = imgUrl;
        this.width = width;
        this.height = height;
    }

    public String getCode() {
        return code;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes code, localPath, imgUrl, width and height in that order; createFromParcel must
        // read them back in the same order.
        dest.writeString(code);
        dest.writeString(localPath);
        dest.writeString(imgUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<NoteImage> CREATOR = new Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three string reads fill code,
            // localPath and imgUrl, and the two int reads fill width and height, matching
            // writeToParcel.
            return new NoteImage(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public NoteImage[] newArray(int size) {
            return new NoteImage[size];
        }
    };

    public int getPosition() {
        return position;
    }

    public String getLitimg() {
        return litimg;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }
}
