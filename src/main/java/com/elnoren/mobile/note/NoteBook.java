package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of notes; the note editor saves a new note into the notebook it is given.
 */
public class NoteBook implements Parcelable {
    /** The id of a user's root notebook. */
    public static final String ROOT_CID = "0";

    private String cid;
    private String puid;

    public NoteBook(String cid, String puid) {
        this.cid = cid;
        this.puid = puid;
    }

    public String getCid() {
        return cid;
    }

    protected NoteBook(Parcel in) {
        cid = in.readString();
        puid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(puid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel in) {
            return new NoteBook(in);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };
}
