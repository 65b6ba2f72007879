package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled inside the meeting info. Fields go in the same order in the Parcel constructor and
 * writeToParcel.
 */
public class MeetForward implements Parcelable {

    public MeetForward(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetForward> CREATOR = new Creator<MeetForward>() {
        @Override
        public MeetForward createFromParcel(Parcel in) {
            return new MeetForward(in);
        }

        @Override
        public MeetForward[] newArray(int size) {
            return new MeetForward[size];
        }
    };
}
