package app.core.mobile.share;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.forward.SourceData;

/**
 * Shares a source through the system's share sheet.
 */
public class SourceShareHelper {
    /** Forwards the source into a chat: the forward screen (not in this build) is opened by class name. */
    public static void forward(Context context, SourceData sourceData) {
        context.startActivity(new Intent().setClassName(context, "com.elnoren.mobile.forward.ForwardActivity")
                .putExtra("sourceData", sourceData));
    }

    public static void share(Context context, SourceData sourceData) {
        AppDownLoadObj app = sourceData.getAppDownLoadObj();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, app.getAppTitle())
                .putExtra(Intent.EXTRA_TEXT, app.getDescription() + " " + app.getDownloadUrl());
        context.startActivity(Intent.createChooser(send, app.getAppTitle()));
    }
}
