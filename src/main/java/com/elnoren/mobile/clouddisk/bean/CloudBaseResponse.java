package com.elnoren.mobile.clouddisk.bean;

import java.util.List;

/**
 * A cloud disk reply: result true on success, msg says what happened; a folder's listing holds its files in list.
 */
public class CloudBaseResponse {
    private boolean result;
    private String msg;
    private List<CloudDiskFile1> list;

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<CloudDiskFile1> getList() {
        return list;
    }
}
