/*
 * Carries a group logo's full image and its small copy, each with a width and height, all filled
 * through setters; litimg is the only value read back here, through getLitimg.
 */
package com.elnoren.mobile.group;

/**
 * A group's logo: the full image and its small copy, with their sizes.
 */
public class GroupImage {
    private String imgUrl;
    private int width;
    private int height;
    /**
     * The sizes are set separately from the URLs, so nothing here keeps them matched to the
     * images.
     */
    private String litimg;
    private int litWidth;
    private int litHeight;

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public String getLitimg() {
        return litimg;
    }
}
