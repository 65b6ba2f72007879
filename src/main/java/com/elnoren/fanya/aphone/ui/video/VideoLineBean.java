package com.elnoren.fanya.aphone.ui.video;

/**
 * A line (source) of a course video as the server lists it: its label, URL, resolution (1, 2, 3)
 * and source type (1 is audio only).
 */
public class VideoLineBean {
    private String px;
    private String lineUrl;
    private int resolution;
    private int sourcetype;

    public String getPx() {
        return px;
    }

    public String getLineUrl() {
        return lineUrl;
    }

    public int getResolution() {
        return resolution;
    }

    public int getSourcetype() {
        return sourcetype;
    }
}
