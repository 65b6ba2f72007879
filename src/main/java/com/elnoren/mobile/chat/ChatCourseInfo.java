/*
 * Carries the course and class that a one-to-one chat belongs to between screens as a Parcelable.
 * The Parcel constructor reads the seven strings in the same order that writeToParcel writes them:
 * courseid, coursename, teacherfactor, classid, imageUrl, chatid, clazzName. Adding, removing or
 * moving a field means changing both lists the same way; otherwise every later field reads the
 * wrong string.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course and class a one-to-one chat belongs to; sent along with each message as "classInfo".
 */
public class ChatCourseInfo implements Parcelable {
    public String courseid;
    public String coursename;
    public String teacherfactor;
    private String classid;
    private String imageUrl;
    private String chatid;
    private String clazzName;

    /**
     * For building by hand; each field stays null until it is set.
     */
    public ChatCourseInfo() {
    }

    /**
     * CREATOR's way in; the read order must match writeToParcel below.
     */
    protected ChatCourseInfo(Parcel in) {
        courseid = in.readString();
        coursename = in.readString();
        teacherfactor = in.readString();
        classid = in.readString();
        imageUrl = in.readString();
        chatid = in.readString();
        clazzName = in.readString();
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getClassid() {
        return classid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Same order as the Parcel constructor; nulls are written as null strings and come back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseid);
        dest.writeString(coursename);
        dest.writeString(teacherfactor);
        dest.writeString(classid);
        dest.writeString(imageUrl);
        dest.writeString(chatid);
        dest.writeString(clazzName);
    }

    @Override
    public int describeContents() {
        // 0, since the fields are plain strings with no file descriptors.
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
