package com.elnoren.mobile.study.home.mainpage2;

import android.content.Context;

import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import app.platform.mobile.l2.web.WebLauncher;

/**
 * The home page's web search: the web viewer screen on the search page.
 */
public class MainWebSearchActivity extends WebAppCommonViewer {
    public static void start(Context context, String title, String url) {
        WebLauncher.open(context, title, url, MainWebSearchActivity.class);
    }
}
