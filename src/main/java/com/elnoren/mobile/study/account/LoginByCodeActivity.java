package com.elnoren.mobile.study.account;

import android.os.Bundle;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import shared.core.platform.net.api.WebUrls;

/**
 * Sign-in with a code sent to the phone: the passport's code sign-in page.
 */
public class LoginByCodeActivity extends WebAppCommonViewer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(WebUrls.getLoginByCodeUrl());
        getIntent().putExtra("webViewerParams", params);
        super.onCreate(savedInstanceState);
    }
}
