package com.elnoren.mobile.webapp.ui;

/**
 * Asks the open web viewers to reload after data they show changed; refreshType says what changed. No web
 * viewer of the tree reloads on it, so refresh has no one to tell.
 */
public class WebViewerUtil {
    private static final WebViewerUtil INSTANCE = new WebViewerUtil();

    private int refreshType;

    public static WebViewerUtil getInstance() {
        return INSTANCE;
    }

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    public void refresh() {
    }
}
