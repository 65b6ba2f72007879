package com.elnoren.mobile.clouddisk.bean;

/**
 * The reply to a CRC check: whether the server already holds content of that CRC, and the CRC (in data).
 */
public class FileCrcResponse {
    private boolean exist;
    private CloudDiskFile1 data;

    public boolean isExist() {
        return exist;
    }

    public CloudDiskFile1 getData() {
        return data;
    }
}
