package com.elnoren.mobile.group;

import com.fanzhou.common.PreviewConfig;

import java.io.Serializable;

/**
 * An image handed to the image viewer: local file, remote URL, thumbnail and how to show it.
 */
public class TopicImage implements Serializable {
    private String localPath;
    private String imgUrl;
    private String litimg;
    private PreviewConfig config;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }
}
