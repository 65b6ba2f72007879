/*
 * Carries a list of file Uris across an Intent, written and read as a typed list of Uri
 * parcelables.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What FilesActivity returns under the "result" extra: the Uris of the chosen files.
 */
public class Result implements Parcelable {
    public ArrayList<Uri> fileUriList = new ArrayList<>();

    public Result() {
    }

    public Result(Parcel in) {
        // Reads into the list that the field initializer created, so the unparcelled result starts
        // empty and is filled in order.
        in.readTypedList(fileUriList, Uri.CREATOR);
    }

    /**
     * Replaces the list by reference, and the caller's list is the one that is later written.
     */
    public void setFileUriList(ArrayList<Uri> fileUriList) {
        this.fileUriList = fileUriList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(fileUriList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
