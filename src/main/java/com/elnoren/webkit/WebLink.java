/*
 * Holds a link to open in the web view, with its title and toolbar type. Each setter returns this
 * so calls chain, for example new WebLink().setUrl(u).setTitle(t).
 */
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

    private String title;
    private int toolbarType;

    public WebLink setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebLink setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
        return this;
    }
}
