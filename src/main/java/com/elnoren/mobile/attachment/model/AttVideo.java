package com.elnoren.mobile.attachment.model;

/**
 * A video attachment: a cloud disk file (resid, objectId2) or a stored object (objectId).
 */
public class AttVideo {
    private String resid;
    private String objectId;
    private String objectId2;

    public String getResid() {
        return resid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }
}
