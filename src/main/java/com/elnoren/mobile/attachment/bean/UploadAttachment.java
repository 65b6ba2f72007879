/*
 * Wraps an Attachment so it can travel as a Parcelable. The attachment is written as one JSON
 * string with the shared Gson and read back into a new Attachment, so the receiver holds a copy,
 * not the sent object. ChatServices.upload reads the video's file path from it.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import lib.json.GsonProvider;

/**
 * An attachment that is still to be uploaded.
 */
public class UploadAttachment implements Parcelable {
    private final Attachment attachment;

    public UploadAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single string; createFromParcel must read back exactly this one string, in this order.
        dest.writeString(GsonProvider.getGson().toJson(attachment));
    }

    public static final Creator<UploadAttachment> CREATOR = new Creator<UploadAttachment>() {
        @Override
        public UploadAttachment createFromParcel(Parcel in) {
            return new UploadAttachment(GsonProvider.getGson().fromJson(in.readString(), Attachment.class));
        }

        @Override
        public UploadAttachment[] newArray(int size) {
            return new UploadAttachment[size];
        }
    };
}
