/*
 * Describes one image for the viewer by a local path, a remote URL, a small copy with its sizes
 * and a display config, filled through setters. Only localPath, imgUrl and config can be read back
 * through getters. It is passed by Java serialization, so every non-transient field travels with
 * it.
 */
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
    /**
     * Because this class is Serializable, config must itself be Serializable or be null; otherwise
     * serializing a TopicImage throws NotSerializableException.
     */
    private PreviewConfig config;
    private String code;
    private int width;
    private int height;
    private int position;
    private int litWidth;
    private int litHeight;
    /**
     * With no serialVersionUID declared, the JVM computes one from the class shape, so adding or
     * removing a field changes it.
     */
    private boolean uploadOriginal;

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

    public void setCode(String code) {
        this.code = code;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }
}
