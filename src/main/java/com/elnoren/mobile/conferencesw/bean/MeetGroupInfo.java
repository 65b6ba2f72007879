/*
 * Keeps an activity group's ids, title and group type, and copies them to and from an Android
 * Parcel. Reading follows the order in which writeToParcel writes them: long, string, long, int.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetGroupInfo implements Parcelable {
    public long activityId;
    public String activityTitle;
    public long meet_activityId;
    public int activityGroupType;

    public MeetGroupInfo(Parcel in) {
        activityId = in.readLong();
        // A null title survives the round trip, since readString returns null for a string that
        // was written as null.
        activityTitle = in.readString();
        meet_activityId = in.readLong();
        activityGroupType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(activityId);
        dest.writeString(activityTitle);
        dest.writeLong(meet_activityId);
        dest.writeInt(activityGroupType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetGroupInfo> CREATOR = new Creator<MeetGroupInfo>() {
        @Override
        public MeetGroupInfo createFromParcel(Parcel in) {
            return new MeetGroupInfo(in);
        }

        @Override
        public MeetGroupInfo[] newArray(int size) {
            return new MeetGroupInfo[size];
        }
    };
}
