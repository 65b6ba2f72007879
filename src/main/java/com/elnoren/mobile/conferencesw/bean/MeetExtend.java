/*
 * Carries five int meeting-setting flags and copies them to and from an Android Parcel. The
 * constructor reads them in the same order that writeToParcel writes them. Reordering or adding a
 * field on only one side shifts every later value.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetExtend implements Parcelable {
    public int isAllowToLeave;
    public int isAllowUnmuteSelf;
    public int isLockMeet;
    public int isMuteAll;
    public int isAllowExitChat;

    public MeetExtend(Parcel in) {
        isAllowToLeave = in.readInt();
        isAllowUnmuteSelf = in.readInt();
        isLockMeet = in.readInt();
        isMuteAll = in.readInt();
        isAllowExitChat = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAllowToLeave);
        dest.writeInt(isAllowUnmuteSelf);
        dest.writeInt(isLockMeet);
        dest.writeInt(isMuteAll);
        dest.writeInt(isAllowExitChat);
    }

    /**
     * Returns 0 because none of the fields is a file descriptor, so no content flag applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetExtend> CREATOR = new Creator<MeetExtend>() {
        @Override
        public MeetExtend createFromParcel(Parcel in) {
            return new MeetExtend(in);
        }

        @Override
        public MeetExtend[] newArray(int size) {
            return new MeetExtend[size];
        }
    };
}
