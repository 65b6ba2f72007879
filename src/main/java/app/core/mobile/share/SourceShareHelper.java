package app.core.mobile.share;

import java.util.ArrayList;

import com.elnoren.mobile.group.Topic;

import com.elnoren.mobile.attachment.Attachment;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.forward.SourceData;
import com.hyphenate.chat.EMMessage;

import app.media.upload.ChatRecordAdapter;
import lib.json.GsonProvider;

/**
 * Shares a source through the system's share sheet, or forwards it into chats.
 */
public class SourceShareHelper {
    /** Forwards the source into a chat: the user picks whom to send it to (CreateChatOrAddMemberActivity). */
    public static void forward(Context context, SourceData sourceData) {
        context.startActivity(new Intent(context, CreateChatOrAddMemberActivity.class)
                .putExtra("sourceData", sourceData));
    }

    /**
     * Sends the source to the user's chat: one message for each attachment that it carries (a chat group's card, type
     * 30, for a chat group), or one message without.
     */
    public static void sendTo(Context context, SourceData sourceData, String uid) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (sourceData.getAttachments() != null) {
            attachments.addAll(sourceData.getAttachments());
        }
        if (sourceData.getChatAttachment() != null) {
            attachments.add(sourceData.getChatAttachment());
        }
        if (sourceData.getAttChatGroup() != null) {
            Attachment card = new Attachment();
            card.setAttachmentType(30);
            card.setAtt_chat_group(sourceData.getAttChatGroup());
            attachments.add(card);
        }
        if (attachments.isEmpty()) {
            attachments.add(null);
        }
        for (Attachment attachment : attachments) {
            EMMessage message = EMMessage.createTxtSendMessage(context.getString(R.string.chat_shared), uid);
            if (attachment != null) {
                message.setAttribute("attachment", GsonProvider.getGson().toJson(attachment));
            }
            ChatRecordAdapter.sendWithAttachment(context, message, attachment);
        }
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
        activity.startActivityForResult(new Intent(activity, CreateChatOrAddMemberActivity.class)
                .putExtra("sourceData", sourceData), requestCode);
    }
}
