package app.platform.mobile.l2.web;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

public class WebLauncher {
    /** Opens the url in the web viewer screen under the given title. */
    public static void open(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
