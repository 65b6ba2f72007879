package app.chat;

import android.app.Activity;

import app.platform.mobile.l2.web.WebLauncher;

/**
 * Opens a chat with a service; type 2 is a web chat page.
 */
public class ClassChatOpener {
    private static final ClassChatOpener INSTANCE = new ClassChatOpener();

    public static ClassChatOpener getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity, String title, int type, String url) {
        WebLauncher.open(activity, title, url);
    }
}
