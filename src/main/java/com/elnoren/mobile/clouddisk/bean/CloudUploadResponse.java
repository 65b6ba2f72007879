package com.elnoren.mobile.clouddisk.bean;

/**
 * The reply to an upload: on success, the stored file.
 */
public class CloudUploadResponse extends CloudBaseResponse {
    private CloudDiskFile1 data;

    public CloudDiskFile1 getData() {
        return data;
    }
}
