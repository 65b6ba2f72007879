package app.attachment.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.core.chat.nav.ChatNavigator;
import app.core.mobile.attachment.AttachmentParser;

/**
 * Opens the attachments shown on a screen.
 */
public class AttachmentPresenter {
    private final Context context;

    public AttachmentPresenter(Context context) {
        this.context = context;
    }

    public static Context getContext(AttachmentPresenter owner) {
        return owner.context;
    }

    /** The attachment's details came: opens the attachment they describe, or the one asked for when they don't parse. */
    public static void onAttachmentLoaded(AttachmentPresenter owner, Attachment attachment, String result) {
        Attachment loaded = TextUtils.isEmpty(result) ? null : AttachmentParser.parse(result);
        ChatNavigator.getAttachmentService().handleAttachment(owner.context, loaded != null ? loaded : attachment);
    }

    /** Plays the video in a video player app. */
    public void playVideo(String cid, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
