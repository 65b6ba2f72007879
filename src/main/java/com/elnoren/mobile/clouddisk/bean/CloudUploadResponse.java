package com.elnoren.mobile.clouddisk.bean;

/**
 * The cloud disk's answer to an upload: the stored file, or no data when it was refused.
 */
public class CloudUploadResponse {
    public int result;
    public CloudDiskFile1 data;

    public CloudDiskFile1 getData() {
        return data;
    }
}
