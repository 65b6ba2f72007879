/*
 * Bundles a meeting record's id, status, id string and raw record string with a nested RecordData,
 * and copies all of it to and from an Android Parcel. Both directions follow the same field order,
 * ending with the nested object.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetRecordData implements Parcelable {
    public long meetId;
    public int status;
    public String idStr;
    public String recordData;

    public RecordData mRecordData;

    public MeetRecordData(Parcel in) {
        meetId = in.readLong();
        status = in.readInt();
        idStr = in.readString();
        recordData = in.readString();
        // Reading the nested RecordData last matches writeToParcel. A null mRecordData is written
        // as a null marker and read back as null.
        mRecordData = in.readParcelable(RecordData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(meetId);
        dest.writeInt(status);
        dest.writeString(idStr);
        dest.writeString(recordData);
        dest.writeParcelable(mRecordData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetRecordData> CREATOR = new Creator<MeetRecordData>() {
        @Override
        public MeetRecordData createFromParcel(Parcel in) {
            return new MeetRecordData(in);
        }

        @Override
        public MeetRecordData[] newArray(int size) {
            return new MeetRecordData[size];
        }
    };
}
