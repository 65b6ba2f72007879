/*
 * Describes one class of a course group by ids and name, and passes between screens as a
 * Parcelable whose whole state is one JSON string. writeToParcel serializes the object with the
 * shared Gson, and CREATOR parses it back into a new instance. Because the JSON covers every
 * field, bName and bId, which have only setters, survive a parcel round trip along with the rest.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;
import lib.json.GsonProvider;

/**
 * A class of a course group: its chat and bbs; bName and bId keep its name and list position.
 */
public class CourseGroupClassItem implements Parcelable {
    private String classId;
    private String name;
    private String chatId;
    private String classBbsid;
    private String bName;
    private int bId;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getClassBbsid() {
        return classBbsid;
    }

    public void setClassBbsid(String classBbsid) {
        this.classBbsid = classBbsid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field, including bName and bId, as a single string; createFromParcel must
        // read back exactly this one string.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(in.readString(), CourseGroupClassItem.class);
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };

    public void setbName(String bName) {
        this.bName = bName;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }
}
