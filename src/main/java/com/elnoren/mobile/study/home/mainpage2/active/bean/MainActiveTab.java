/*
 * Holds one tab's category id and display name, and makes it Parcelable so tabs can pass through a
 * Parcel. writeToParcel and the Parcel constructor must write and read the two strings in the same
 * order.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainActiveTab implements Parcelable {
    public String cataid;
    public String name;

    public MainActiveTab(String cataid, String name) {
        this.cataid = cataid;
        this.name = name;
    }

    public String getCataid() {
        return cataid;
    }

    public String getName() {
        return name;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Rebuilds each tab through the Parcel constructor; newArray only allocates an array of nulls
     * of the given size.
     */
    public static final Creator<MainActiveTab> CREATOR = new Creator<MainActiveTab>() {
        @Override
        public MainActiveTab createFromParcel(Parcel in) {
            return new MainActiveTab(in);
        }

        @Override
        public MainActiveTab[] newArray(int size) {
            return new MainActiveTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cataid);
        dest.writeString(this.name);
    }

    /**
     * Reads cataid and then name, matching the write order above; swapping either side would
     * exchange the two fields.
     */
    public MainActiveTab(Parcel in) {
        this.cataid = in.readString();
        this.name = in.readString();
    }
}
