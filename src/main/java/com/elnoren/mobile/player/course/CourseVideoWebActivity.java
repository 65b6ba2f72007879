package com.elnoren.mobile.player.course;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import base.app.common.ui.MessageActivity;

/**
 * The test page of an in-video test ("testItem"). The page posts its outcome (JSON with its "typeflag") through
 * AppClient.postMessage: it goes to the player below as message 14720 under "value", and the page closes.
 */
public class CourseVideoWebActivity extends WebAppCommonViewer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TestItem testItem = (TestItem) getIntent().getSerializableExtra("testItem");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(testItem.getUrl());
        getIntent().putExtra("webViewerParams", params);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebAppViewerFragment fragment = (WebAppViewerFragment) getSupportFragmentManager().findFragmentById(R.id.web_container);
        fragment.getWebViewer().addJavascriptInterface(this, "AppClient");
    }

    @JavascriptInterface
    public void postMessage(String json) {
        runOnUiThread(() -> {
            Activity player = previousActivity();
            if (player instanceof MessageActivity) {
                Bundle data = new Bundle();
                data.putString("value", json);
                ((MessageActivity) player).sendMessage(14720, data);
            }
            finish();
        });
    }
}
