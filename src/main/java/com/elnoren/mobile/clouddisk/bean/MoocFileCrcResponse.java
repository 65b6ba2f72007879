package com.elnoren.mobile.clouddisk.bean;

/**
 * The reply to a CRC check at a configured URL: when the content exists, data is the stored file.
 */
public class MoocFileCrcResponse extends CloudUploadResponse {
    private boolean exist;

    public boolean isExist() {
        return exist;
    }
}
