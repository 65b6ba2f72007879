package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course sent as a card into a chat.
 */
public class ChatCourseInfo implements Parcelable {
    private String courseId;
    private String name;

    public ChatCourseInfo() {
    }

    protected ChatCourseInfo(Parcel in) {
        courseId = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatCourseInfo> CREATOR = new Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel in) {
            return new ChatCourseInfo(in);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };
}
