package com.elnoren.mobile.study.home.mainpage2;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

/**
 * The home page's web search: the web viewer screen on the search page.
 */
public class MainWebSearchActivity extends WebAppCommonViewer {
    public static void start(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        Intent intent = new Intent(context, MainWebSearchActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
