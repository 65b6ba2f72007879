/*
 * Describes a picker category by a string resource id, an icon id and a mutable file count, and
 * offers six shared constants. It is parcelled field by field: the Parcel constructor reads
 * category, icon and count in the same order that writeToParcel writes them.
 */
package com.elnoren.files;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file category of the picker: its name (a string resource id, which also identifies it), its icon and
 * the number of files found for it.
 */
public class Category implements Parcelable {
    /**
     * These instances are shared, and count is a public mutable field, so a change made through
     * one constant is seen by every user of it.
     */
    public static final Category IMAGE = new Category(R.string.cx_files_category_image, R.mipmap.cx_res_ic_file_image_75dp);
    public static final Category VIDEO = new Category(R.string.cx_files_category_video, R.mipmap.cx_res_ic_file_video_75dp);
    public static final Category AUDIO = new Category(R.string.cx_files_category_audio, R.mipmap.cx_res_ic_file_audio_75dp);
    public static final Category DOCUMENT = new Category(R.string.cx_files_category_document, R.mipmap.cx_res_ic_file_word_75dp);
    public static final Category APK = new Category(R.string.cx_files_category_apk, R.mipmap.cx_res_ic_file_75dp);
    public static final Category ZIP = new Category(R.string.cx_files_category_zip, R.mipmap.cx_res_ic_file_zip_75dp);

    public int category;
    public int icon;
    public int count;

    public Category(int category, int icon) {
        this.category = category;
        this.icon = icon;
    }

    /**
     * The read order must mirror writeToParcel; swapping two reads would swap the name and icon
     * ids without any error.
     */
    public Category(Parcel in) {
        this.category = in.readInt();
        this.icon = in.readInt();
        this.count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeInt(icon);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            // Yields a new object, so it is never == one of the constants; only its category value
            // matches.
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
