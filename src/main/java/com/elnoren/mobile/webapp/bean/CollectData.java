package com.elnoren.mobile.webapp.bean;

/**
 * One piece of evidence collected during an exam: its local file, its upload state
 * (0 not uploaded, 1 uploaded, 2 failed) and the cloud object id once uploaded.
 */
public class CollectData {
    public String localPath;
    public int uploadStatus;
    public String objectId;

    public String getLocalPath() {
        return localPath;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
