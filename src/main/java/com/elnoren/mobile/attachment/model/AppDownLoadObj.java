/*
 * Serializable holder for a shared app download card: title, description, download URL and a type
 * number. Being Serializable, it can travel whole in an Intent extra or a Bundle, with all four
 * fields kept together.
 */
package com.elnoren.mobile.attachment.model;

import java.io.Serializable;

/**
 * A shared app download link: title, description, URL and type (0 beta, 1 release).
 */
public class AppDownLoadObj implements Serializable {
    private String appTitle;
    private String downloadUrl;
    private int appType;
    private String description;

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
