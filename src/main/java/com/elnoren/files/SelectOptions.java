/*
 * Parcelable holder of the selection limits and listing rules that PathFileViewModel reads through
 * FilesViewModel: the maximum count, accepted and excluded extensions, hidden-file visibility, and
 * minimum and maximum file sizes. maxCount defaults to 20; the other fields keep Java defaults
 * until set.
 */
package com.elnoren.files;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SelectOptions implements Parcelable {

    /**
     * Default selection limit; a maxCount of exactly 1 makes PathFileViewModel report
     * single-select mode.
     */
    public static final int MAX_COUNT = 20;
    public int maxCount = MAX_COUNT;

    public List<String> acceptFileExtensions;
    public List<String> excludeFileExtensions;

    public boolean showHiddenFiles;
    /**
     * Compared in bytes against DocumentFile.length().
     */
    public long minFileSize;
    /**
     * In bytes; 0 or less means no upper limit in PathFileViewModel.
     */
    public long maxFileSize;

    public SelectOptions() {
    }

    public List<String> getAcceptFileExtensions() {
        return acceptFileExtensions;
    }

    public List<String> getExcludeFileExtensions() {
        return excludeFileExtensions;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMinFileSize() {
        return minFileSize;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public void setAcceptFileExtensions(List<String> acceptFileExtensions) {
        this.acceptFileExtensions = acceptFileExtensions;
    }

    public void setExcludeFileExtensions(List<String> excludeFileExtensions) {
        this.excludeFileExtensions = excludeFileExtensions;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMinFileSize(long minFileSize) {
        this.minFileSize = minFileSize;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field, or values shift into the wrong fields.
        dest.writeInt(this.maxCount);
        dest.writeStringList(this.acceptFileExtensions);
        dest.writeStringList(this.excludeFileExtensions);
        // The boolean is stored as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(this.showHiddenFiles ? (byte) 1 : (byte) 0);
        dest.writeLong(this.minFileSize);
        dest.writeLong(this.maxFileSize);
    }

    public SelectOptions(Parcel in) {
        this.maxCount = in.readInt();
        this.acceptFileExtensions = in.createStringArrayList();
        this.excludeFileExtensions = in.createStringArrayList();
        this.showHiddenFiles = in.readByte() != 0;
        this.minFileSize = in.readLong();
        this.maxFileSize = in.readLong();
    }

    public static final Parcelable.Creator<SelectOptions> CREATOR = new Parcelable.Creator<SelectOptions>() {
        @Override
        public SelectOptions createFromParcel(Parcel source) {
            return new SelectOptions(source);
        }

        @Override
        public SelectOptions[] newArray(int size) {
            return new SelectOptions[size];
        }
    };
}
