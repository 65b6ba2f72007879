package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled inside the meeting info. Fields go in the same order in the Parcel constructor and
 * writeToParcel.
 */
public class MeetAuth implements Parcelable {
    public int autoRecord;

    public MeetAuth(Parcel in) {
        autoRecord = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(autoRecord);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetAuth> CREATOR = new Creator<MeetAuth>() {
        @Override
        public MeetAuth createFromParcel(Parcel in) {
            return new MeetAuth(in);
        }

        @Override
        public MeetAuth[] newArray(int size) {
            return new MeetAuth[size];
        }
    };
}
