package base.app.study.note.launch;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import app.platform.mobile.l2.web.WebLauncher;

/**
 * Opens the note editor for a source (its type and id) at the given note page.
 */
public class ChatLauncher {
    public static void launch(Activity activity, Bundle args, int sourceType, String sourceId, boolean fromChat,
                              boolean canAttach, boolean canImage, boolean canVideo, boolean canShare, String callBackUrl) {
        String url = Uri.parse(callBackUrl).buildUpon()
                .appendQueryParameter("sourceType", String.valueOf(sourceType))
                .appendQueryParameter("sourceId", sourceId)
                .build().toString();
        WebLauncher.open(activity, null, url);
    }
}
