/*
 * Holds the identifiers and local path prefix of a recorded resource, and copies the four strings
 * to and from an Android Parcel in one fixed order.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordData implements Parcelable {
    public String resourceId;

    public String recordPuid;
    public String sid;
    public String localPathPrefix;     //回放时文档图片从这个地址加载

    /**
     * Reads resourceId, recordPuid, sid and localPathPrefix in the order that writeToParcel writes
     * them; any string written as null reads back as null.
     */
    public RecordData(Parcel in) {
        resourceId = in.readString();
        recordPuid = in.readString();
        sid = in.readString();
        localPathPrefix = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(recordPuid);
        dest.writeString(sid);
        dest.writeString(localPathPrefix);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordData> CREATOR = new Creator<RecordData>() {
        @Override
        public RecordData createFromParcel(Parcel in) {
            return new RecordData(in);
        }

        @Override
        public RecordData[] newArray(int size) {
            return new RecordData[size];
        }
    };
}
