/*
 * Shows a WebView with JavaScript enabled that loads the URL of the WebViewerParams given to
 * newInstance. The params travel in the arguments bundle, so a recreated fragment still finds them
 * in onCreateView. dispatchClientEvent lets native code push events into the loaded page once the
 * view exists.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.webapp.WebViewerParams;

import org.json.JSONObject;

/**
 * The app's web viewer: loads the page that its WebViewerParams name.
 */
public class WebAppViewerFragment extends Fragment {
    private static final String ARG_PARAMS = "webViewerParams";

    private WebView webView;

    /**
     * Host screens build the fragment through this factory. It is what puts the params into the
     * arguments that onCreateView reads back.
     */
    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        WebViewerParams params = getArguments().getParcelable(ARG_PARAMS);
        webView.loadUrl(params.getUrl());
        return webView;
    }

    /** Tells the page of a client event: a window event of that name whose detail is the JSON data. */
    public void dispatchClientEvent(String event, String json) {
        // Before onCreateView has run there is no page to tell, so the event is dropped.
        if (webView != null) {
            // The event name is quoted as a JavaScript string literal, but json is pasted in as
            // is, so it must already be a valid JavaScript expression. For example, event
            // "refresh" with json {"id":1} runs window.dispatchEvent(new CustomEvent("refresh",
            // {detail: {"id":1}})).
            webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(event)
                    + ", {detail: " + json + "}));", null);
        }
    }

    public WebView getWebViewer() {
        return webView;
    }
}
