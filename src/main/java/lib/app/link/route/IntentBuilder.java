package lib.app.link.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

/**
 * The intent that opens a link target met in content: web addresses in the app's web viewer, other targets
 * (app schemes) by their Uri.
 */
public class IntentBuilder {
    public static Intent build(Context context, String target) {
        if (target != null && (target.startsWith("http://") || target.startsWith("https://"))) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(target);
            return new Intent(context, WebAppCommonViewer.class).putExtra("webViewerParams", params);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(target)));
    }
}
