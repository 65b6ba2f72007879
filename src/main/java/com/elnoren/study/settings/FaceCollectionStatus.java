package com.elnoren.study.settings;

/**
 * Whether the account's face is collected: 0 not offered, 1 not collected, 2 collected; url is the collection page.
 */
public class FaceCollectionStatus {
    private int result;
    private String url;

    public int getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }
}
