/*
 * Gives callers one shared instance whose Router opens a WebLink by handing its URL to
 * WebLauncher, with null as the second argument. The instance and its router are created once,
 * when the class loads, and every caller reuses them.
 */
package shared.core.router.web;

import android.content.Context;

import com.elnoren.webkit.WebLink;

import app.platform.mobile.l2.web.WebLauncher;

public class WebLinkOpener {
    private static final WebLinkOpener INSTANCE = new WebLinkOpener();

    private final Router router = new Router();

    public static WebLinkOpener getInstance() {
        return INSTANCE;
    }

    public Router getRouter() {
        return router;
    }

    public static class Router {
        /** Opens the link's page in the app's web viewer. */
        public void open(Context context, WebLink link) {
            WebLauncher.open(context, null, link.getUrl());
        }
    }
}
