/*
 * Carries one class of a meeting across a Parcel. The constructor reads the chat id, class id,
 * class name, course id and member role, and writeToParcel writes them back in the same order, so
 * CREATOR rebuilds an equal copy on the other side.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled inside the meeting info. Fields go in the same order in the Parcel constructor and
 * writeToParcel.
 */
public class MeetClass implements Parcelable {
    public String chatId;
    public String classId;
    public String className;
    public String courseId;
    public int clazzMemberRole;

    /**
     * Reads the Parcel positionally. The role is an int read after the four strings, so moving any
     * line here without moving its twin in writeToParcel shifts every later value.
     */
    public MeetClass(Parcel in) {
        chatId = in.readString();
        classId = in.readString();
        className = in.readString();
        courseId = in.readString();
        clazzMemberRole = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(classId);
        dest.writeString(className);
        dest.writeString(courseId);
        dest.writeInt(clazzMemberRole);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so that a Parcel, or a typed list inside one, can rebuild MeetClass
     * objects.
     */
    public static final Creator<MeetClass> CREATOR = new Creator<MeetClass>() {
        @Override
        public MeetClass createFromParcel(Parcel in) {
            return new MeetClass(in);
        }

        @Override
        public MeetClass[] newArray(int size) {
            return new MeetClass[size];
        }
    };
}
