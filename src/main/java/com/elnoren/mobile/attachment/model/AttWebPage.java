/*
 * Holds a web page shared as an attachment card: title, content and a separate showContent, logo,
 * URL, and the SourceConfig that names the resource category it came from. Most fields have a
 * setter, and title, content and url also have getters.
 */
package com.elnoren.mobile.attachment.model;

import com.elnoren.mobile.attachment.bean.SourceConfig;

/**
 * A web page shared as an attachment card: title, summary, logo and URL.
 */
public class AttWebPage {
    private String title;
    private String content;
    private String showContent;
    private String logo;
    private String url;
    /**
     * The SourceConfig object is kept as given; its cataid holds the category.
     */
    private SourceConfig sourceConfig;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }
}
