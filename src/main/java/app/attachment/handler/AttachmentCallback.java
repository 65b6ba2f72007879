/*
 * Receives a string result for one attachment and passes it, along with the presenter and
 * attachment captured at construction, to AttachmentPresenter.onAttachmentLoaded for handling.
 */
package app.attachment.handler;

import com.elnoren.mobile.attachment.Attachment;

import app.main.attachment.StringCallback;

public class AttachmentCallback extends StringCallback {
    public final AttachmentPresenter owner;
    public final Attachment attachment;

    public AttachmentCallback(AttachmentPresenter $owner, Attachment $attachment) {
        owner = $owner;
        attachment = $attachment;
    }

    @Override
    public void onResult(final String result) {
        AttachmentPresenter.onAttachmentLoaded(owner, attachment, result);
    }
}
