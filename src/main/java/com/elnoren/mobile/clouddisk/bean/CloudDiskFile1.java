package com.elnoren.mobile.clouddisk.bean;

/**
 * A file in the cloud disk.
 */
public class CloudDiskFile1 {
    public String objectId;
    public String name;

    public String getObjectId() {
        return objectId;
    }
}
