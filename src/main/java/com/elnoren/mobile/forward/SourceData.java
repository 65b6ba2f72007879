package com.elnoren.mobile.forward;

import com.elnoren.mobile.attachment.model.AppDownLoadObj;

import java.io.Serializable;

/**
 * What is shared, by type (24 an app download link).
 */
public class SourceData implements Serializable {
    private int sourceType;
    private AppDownLoadObj appDownLoadObj;

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public AppDownLoadObj getAppDownLoadObj() {
        return appDownLoadObj;
    }

    public void setAppDownLoadObj(AppDownLoadObj appDownLoadObj) {
        this.appDownLoadObj = appDownLoadObj;
    }
}
