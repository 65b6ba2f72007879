package com.elnoren.webkit;

public class WebLink {
    private String url;

    public String getUrl() {
        return url;
    }

    public WebLink setUrl(String url) {
        this.url = url;
        return this;
    }
}
