/*
 * Chooses which attachment to hand to the chat attachment service from a string result, then calls
 * handleAttachment with the presenter's context. A non-empty result that AttachmentParser can
 * parse replaces the captured attachment.
 */
package app.attachment.handler;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.main.attachment.StringCallback;
import app.core.mobile.attachment.AttachmentParser;
import app.core.chat.nav.ChatNavigator;

public class AttachmentRemoveCallback extends StringCallback {
    public final AttachmentPresenter owner;
    public final Attachment attachment;

    public AttachmentRemoveCallback(AttachmentPresenter $owner, Attachment $attachment) {
        owner = $owner;
        attachment = $attachment;
    }

    @Override
    public void onResult(final String result) {
        // An empty or null result falls back to the attachment given at construction, and so does
        // a result the parser returns null for.
        if (!TextUtils.isEmpty(result)) {
            Attachment realAtta = AttachmentParser.parse(result);
            if (realAtta != null) {
                ChatNavigator.getAttachmentService().handleAttachment(AttachmentPresenter.getContext(owner), realAtta);
            } else {
                ChatNavigator.getAttachmentService().handleAttachment(AttachmentPresenter.getContext(owner), attachment);
            }
        } else {
            ChatNavigator.getAttachmentService().handleAttachment(AttachmentPresenter.getContext(owner), attachment);
        }
    }
}
