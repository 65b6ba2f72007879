/*
 * A parcelable holder of one chapter id that travels through a Parcel as a single Gson JSON
 * string.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;
import lib.json.GsonProvider;

/**
 * The chapter a discussion topic is written for.
 */
public class ChapterDiscuss implements Parcelable {
    private String chapterId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object is written as JSON, so createFromParcel must read exactly that one
        // string back with the same Gson.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<ChapterDiscuss> CREATOR = new Creator<ChapterDiscuss>() {
        @Override
        public ChapterDiscuss createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(in.readString(), ChapterDiscuss.class);
        }

        @Override
        public ChapterDiscuss[] newArray(int size) {
            return new ChapterDiscuss[size];
        }
    };
}
