/*
 * Starts the upload of one UploadAttachment through the chat navigator's attachment uploader.
 * UploadCompleteCallback posts it with a 500 ms delay, after the attachment has already been added
 * to the editor.
 */
package app.attachment.handler;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import app.core.chat.nav.ChatNavigator;

public class UploadAttachmentRunnable implements Runnable {
    public final UploadCompleteCallback callback;
    public final UploadAttachment attachment;

    public UploadAttachmentRunnable(UploadCompleteCallback $callback, UploadAttachment $uploadAttachment) {
        callback = $callback;
        attachment = $uploadAttachment;
    }

    public final void run() {
        ChatNavigator.getAttachmentUploader().upload(attachment);
    }
}
