package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.mirror.bean.MirrorConfig;

/**
 * Where and how a batch upload goes: the UploadListActivity mode, the target folder (folderId, shareId for a
 * shared folder, fid and yunPanType for a unit disk), upload config/params as JSON and the mirror.
 */
public class UploadParams {
    private int mode;
    private String destination;
    private String uploadConfig;
    private String uploadParams;
    private String folderId;
    private String shareId;
    private String fid;
    private int yunPanType;
    private MirrorConfig mirrorConfig;

    public int getMode() {
        return mode;
    }

    public String getDestination() {
        return destination;
    }

    public String getUploadConfig() {
        return uploadConfig;
    }

    public String getUploadParams() {
        return uploadParams;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getShareId() {
        return shareId;
    }

    public String getFid() {
        return fid;
    }

    public int getYunPanType() {
        return yunPanType;
    }

    public MirrorConfig getMirrorConfig() {
        return mirrorConfig;
    }
}
