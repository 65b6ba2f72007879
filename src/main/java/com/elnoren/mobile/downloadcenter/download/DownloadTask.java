package com.elnoren.mobile.downloadcenter.download;

/**
 * A download of the download center; content is the downloaded resource as JSON.
 */
public class DownloadTask {
    private String content;

    public String getContent() {
        return content;
    }
}
