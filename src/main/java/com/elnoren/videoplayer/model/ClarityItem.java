package com.elnoren.videoplayer.model;

/**
 * One playable source of a video: its clarity label, URL and type (the line's resolution).
 */
public class ClarityItem {
    private String clarityString;
    private String url;
    private String type;

    public String getClarityString() {
        return clarityString;
    }

    public void setClarityString(String clarityString) {
        this.clarityString = clarityString;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }
}
