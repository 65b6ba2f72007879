/*
 * Wraps a list of TeacherBean objects for a Parcel. writeTypedList writes the element count and
 * then each bean, and the constructor rebuilds the list through TeacherBean.CREATOR.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelled inside the meeting info. Fields go in the same order in the Parcel constructor and
 * writeToParcel.
 */
public class TeacherPerson implements Parcelable {
    public List<TeacherBean> data;

    public TeacherPerson(Parcel in) {
        // Parcel writes a null list as a count of -1, and createTypedArrayList then returns null.
        // A TeacherPerson that had no data arrives with data null, not with an empty list.
        data = in.createTypedArrayList(TeacherBean.CREATOR);
    }

    public List<TeacherBean> getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through its own writeToParcel.
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TeacherPerson> CREATOR = new Creator<TeacherPerson>() {
        @Override
        public TeacherPerson createFromParcel(Parcel in) {
            return new TeacherPerson(in);
        }

        @Override
        public TeacherPerson[] newArray(int size) {
            return new TeacherPerson[size];
        }
    };
}
