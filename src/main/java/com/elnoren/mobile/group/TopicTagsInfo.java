/*
 * Holds a label's uuid and name and parcels itself as one JSON string: writeToParcel writes it
 * with the shared Gson, and CREATOR parses it back into a new object.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import lib.json.GsonProvider;

/**
 * A label of a group's topics; uuid "-1" stands for all labels.
 */
public class TopicTagsInfo implements Parcelable {
    private String uuid;
    private String name;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one string and nothing else. createFromParcel reads exactly that one string, so
        // any extra write here must be matched there.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<TopicTagsInfo> CREATOR = new Creator<TopicTagsInfo>() {
        @Override
        public TopicTagsInfo createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(in.readString(), TopicTagsInfo.class);
        }

        @Override
        public TopicTagsInfo[] newArray(int size) {
            return new TopicTagsInfo[size];
        }
    };
}
