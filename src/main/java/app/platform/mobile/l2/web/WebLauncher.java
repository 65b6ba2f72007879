package app.platform.mobile.l2.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

public class WebLauncher {
    /** Opens the url in the web viewer screen under the given title. */
    public static void open(Context context, String title, String url) {
        open(context, title, url, WebAppCommonViewer.class);
    }

    /** Opens the url in the given web viewer screen (WebAppCommonViewer or a screen that extends it). */
    public static void open(Context context, String title, String url, Class<? extends WebAppCommonViewer> screen) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        Intent intent = new Intent(context, screen);
        intent.putExtra("webViewerParams", params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
