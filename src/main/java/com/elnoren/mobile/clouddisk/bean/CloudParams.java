package com.elnoren.mobile.clouddisk.bean;

import java.io.Serializable;

/**
 * How the cloud disk opens: folders shown (1), title clickable (1), which disk (0 the user's own).
 */
public class CloudParams implements Serializable {
    private int folderEnable;
    private int titleClickAble;
    private int cloudType;

    public int getFolderEnable() {
        return folderEnable;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }
}
