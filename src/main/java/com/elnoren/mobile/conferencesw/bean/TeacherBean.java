/*
 * Holds one teacher's user id, written to and read from a Parcel as a single string so that
 * TeacherPerson can carry a list of them.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One teacher of a course (the person's account id); parcelled inside TeacherPerson.
 */
public class TeacherBean implements Parcelable {
    public String userid;

    public TeacherBean(Parcel in) {
        userid = in.readString();
    }

    public String getUserid() {
        return userid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * TeacherPerson passes this CREATOR to createTypedArrayList to rebuild each element of its
     * list.
     */
    public static final Creator<TeacherBean> CREATOR = new Creator<TeacherBean>() {
        @Override
        public TeacherBean createFromParcel(Parcel in) {
            return new TeacherBean(in);
        }

        @Override
        public TeacherBean[] newArray(int size) {
            return new TeacherBean[size];
        }
    };
}
