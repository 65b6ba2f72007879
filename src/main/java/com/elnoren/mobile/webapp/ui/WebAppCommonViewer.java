/*
 * Hosts one WebAppViewerFragment full screen. onCreate builds a bare FrameLayout as the container
 * and reads the WebViewerParams extra. It uses the params' title as the screen title when one is
 * given, and adds the fragment for those params only on a fresh start.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import app.core.base.ui.BaseActivity;

/**
 * A screen that shows one web page, named by the "webViewerParams" extra.
 */
public class WebAppCommonViewer extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.web_container);
        setContentView(container);
        // The extra is read without a null check, so the starting intent must carry a
        // WebViewerParams under "webViewerParams".
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        if (!TextUtils.isEmpty(params.getTitle())) {
            setTitle(params.getTitle());
        }
        // After a configuration change, the fragment manager restores the earlier fragment into
        // the container. Adding one here again would stack a second web view.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.web_container, WebAppViewerFragment.newInstance(params))
                    .commit();
        }
    }
}
