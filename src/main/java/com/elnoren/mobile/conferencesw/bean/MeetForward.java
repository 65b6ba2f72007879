/*
 * Carries the forwarded content of a meeting across a Parcel as six strings, from the shown text
 * down to cataid. The Parcel constructor and writeToParcel handle them in the same order, and
 * CREATOR ties the two together.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled inside the meeting info. Fields go in the same order in the Parcel constructor and
 * writeToParcel.
 */
public class MeetForward implements Parcelable {
    public String showContent;
    public String resLogo;
    public String resUrl;
    public String resTitle;
    public String resContent;
    public String cataid;

    /**
     * Every field is a string, so a swap between the two methods would not fail. It would silently
     * put one value into another field, for example the URL into the title.
     */
    public MeetForward(Parcel in) {
        showContent = in.readString();
        resLogo = in.readString();
        resUrl = in.readString();
        resTitle = in.readString();
        resContent = in.readString();
        cataid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showContent);
        dest.writeString(resLogo);
        dest.writeString(resUrl);
        dest.writeString(resTitle);
        dest.writeString(resContent);
        // This field is written last and must also stay last in the constructor.
        dest.writeString(cataid);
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
