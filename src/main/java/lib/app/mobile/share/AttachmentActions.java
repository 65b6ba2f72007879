package lib.app.mobile.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ui.GroupReportActivity;

import lib.json.GsonProvider;

/**
 * What a long press on an attachment offers: copy it (for pasting into a chat or topic), report it.
 */
public class AttachmentActions {
    /** Only content that others shared (not a mission) can be reported. */
    public static boolean canReport(Attachment attachment) {
        return attachment != null && attachment.getAtt_mission() == null;
    }

    public static void copy(Activity activity, Attachment attachment) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("attachment", GsonProvider.getGson().toJson(attachment)));
    }

    public static void report(Activity activity, Attachment attachment) {
        Bundle args = new Bundle();
        args.putString("type", "attachment");
        args.putString("sourceIdstr", attachment.getCid());
        args.putString("sourceContent", GsonProvider.getGson().toJson(attachment));
        activity.startActivity(new Intent(activity, GroupReportActivity.class).putExtra("args", args));
    }
}
