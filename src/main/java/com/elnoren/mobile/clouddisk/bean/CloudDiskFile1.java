/*
 * Carries a cloud disk entry, read from server replies, between Android components as a
 * Parcelable. writeToParcel and CREATOR must keep the same field order, because the parcel holds
 * its values by position. The nested share info is flattened to its id alone and rebuilt only when
 * that id is non-null. parentPath, isMirror, fid and mirrorConfig have setters but no getters
 * here.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder of the cloud disk. A folder of a shared disk carries its shareInfo; a personal one has none.
 */
public class CloudDiskFile1 implements Parcelable {
    private String resid;
    private String name;
    private boolean isfile;
    private long size;
    private String objectId;
    private String crc;
    private String parentPath;
    private int isMirror;
    private String fid;
    private String mirrorConfig;
    private ShareInfo shareInfo;

    public static class ShareInfo {
        private String shareid;

        public String getShareid() {
            return shareid;
        }
    }

    public String getResid() {
        return resid;
    }

    public String getName() {
        return name;
    }

    /** A file, as against a folder. */
    public boolean isFile() {
        return isfile;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getCrc() {
        return crc;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resid);
        dest.writeString(name);
        // The boolean is written as an int, 1 for a file, and createFromParcel reads only 1 back
        // as true.
        dest.writeInt(isfile ? 1 : 0);
        dest.writeLong(size);
        dest.writeString(objectId);
        dest.writeString(crc);
        dest.writeString(parentPath);
        dest.writeInt(isMirror);
        dest.writeString(fid);
        dest.writeString(mirrorConfig);
        // Only the share id is kept, so a null share info and a share info whose id is null both
        // write null and both read back as no share info.
        dest.writeString(shareInfo == null ? null : shareInfo.shareid);
    }

    public static final Creator<CloudDiskFile1> CREATOR = new Creator<CloudDiskFile1>() {
        @Override
        public CloudDiskFile1 createFromParcel(Parcel in) {
            CloudDiskFile1 file = new CloudDiskFile1();
            file.resid = in.readString();
            file.name = in.readString();
            file.isfile = in.readInt() == 1;
            file.size = in.readLong();
            file.objectId = in.readString();
            file.crc = in.readString();
            file.parentPath = in.readString();
            file.isMirror = in.readInt();
            file.fid = in.readString();
            file.mirrorConfig = in.readString();
            String shareid = in.readString();
            // A null id means the entry had no share info, so shareInfo stays null, as it does for
            // personal-disk entries, and readers must still check it.
            if (shareid != null) {
                file.shareInfo = new ShareInfo();
                file.shareInfo.shareid = shareid;
            }
            return file;
        }

        @Override
        public CloudDiskFile1[] newArray(int size) {
            return new CloudDiskFile1[size];
        }
    };
}
