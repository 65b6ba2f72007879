package app.core.mobile.share;

import java.util.ArrayList;

import com.elnoren.mobile.group.Topic;

import com.elnoren.mobile.attachment.Attachment;

import android.app.Activity;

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

    /** A topic as the attachment (type 2, a topic card) that shares it. */
    public static Attachment toAttachment(Topic topic) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        attachment.setAtt_topic(topic);
        return attachment;
    }

    /** Forwards attachments of a source (type from) into a chat. */
    public static void forwardAttachments(Context context, int from, SourceData sourceData, ArrayList<Attachment> attachments) {
        sourceData.setAttachments(attachments);
        forward(context, sourceData);
    }

    /** Forwards a source into a chat; the forward screen answers under requestCode. */
    public static void forwardSource(Activity activity, SourceData sourceData, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.elnoren.mobile.forward.ForwardActivity")
                .putExtra("sourceData", sourceData), requestCode);
    }
}
