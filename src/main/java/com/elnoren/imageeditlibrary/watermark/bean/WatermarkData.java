/*
 * Holds the settings of one watermark: the ids of the target file, the source of the mark, and its
 * layout values. Only resId, objectId, content and fontColor have setters; the other private
 * fields have only getters.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

/**
 * A mark to put on a file (resId, objectId): an image mark (markObjectId, scale) or a text mark (content and
 * font), with its tiling, opacity, rotation and position.
 */
public class WatermarkData {
    private String resId;
    private String objectId;
    private int tiled;
    /**
     * Defaults to 1 rather than 0, so an opacity that is never set reads as full.
     */
    private float opacity = 1;
    /**
     * Chooses which group of fields applies: markObjectId and scale when true, content and the
     * font fields when false.
     */
    private boolean imageMark;
    private String markObjectId;
    /**
     * Defaults to 1, the neutral factor, when no scale is given.
     */
    private float scale = 1;
    private String content;
    private int fontsize;
    private String fontColor;
    private String fontfamily;
    private int rotation;
    /**
     * Like tiled and rotation, pos has no setter and stays 0 unless it is filled in some other
     * way.
     */
    private int pos;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getTiled() {
        return tiled;
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean isImageMark() {
        return imageMark;
    }

    public String getMarkObjectId() {
        return markObjectId;
    }

    public float getScale() {
        return scale;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontsize() {
        return fontsize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontfamily() {
        return fontfamily;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPos() {
        return pos;
    }
}
