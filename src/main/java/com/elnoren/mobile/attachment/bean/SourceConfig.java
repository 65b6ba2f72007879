package com.elnoren.mobile.attachment.bean;

/**
 * Where a shared attachment came from: its resource category.
 */
public class SourceConfig {
    private String cataid;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }
}
