package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import lib.json.GsonProvider;

/**
 * A folder of topics in a group (id 0 is the group's root, -1 the local draft box), with its topic count and
 * the last topic put in it. Parcelled as its JSON.
 */
public class TopicFolder implements Parcelable {
    private int id;
    private String name;
    private int count;
    private String folder_uuid;
    private int unReadCount;
    private long lastUpdateTime;
    private LastTopic lastTopic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    /** Who last put a topic into the folder. */
    public static class LastTopic {
        private String lastUpdateUid;

        public String getLastUpdateUid() {
            return lastUpdateUid;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(in.readString(), TopicFolder.class);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}
