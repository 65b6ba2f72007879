/*
 * Resolves which attachment to play from a string result and starts playback once the attachment
 * service has loaded the video. A non-empty result that parses replaces the captured attachment,
 * and the chosen one goes to loadVideo. The returned LiveData is observed with the presenter's
 * context as its lifecycle owner, and each emitted attachment is played by its cid and video URL.
 * An empty result skips playback and hands the captured attachment to handleAttachment.
 */
package app.attachment.handler;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.main.attachment.StringCallback;
import app.core.mobile.attachment.AttachmentParser;
import app.core.chat.nav.ChatNavigator;

public class VideoUrlCallback extends StringCallback {
    public final AttachmentPresenter owner;
    public final Attachment attachment;

    public VideoUrlCallback(AttachmentPresenter $owner, Attachment $attachment) {
        owner = $owner;
        attachment = $attachment;
    }

    @Override
    public void onResult(final String result) {
        if (!TextUtils.isEmpty(result)) {
            Attachment realAtta = AttachmentParser.parse(result);
            LiveData<Attachment> data = null;
            if (realAtta != null) {
                data = ChatNavigator.getAttachmentService().loadVideo(AttachmentPresenter.getContext(owner), realAtta);
            } else {
                data = ChatNavigator.getAttachmentService().loadVideo(AttachmentPresenter.getContext(owner), attachment);
            }
            // When loadVideo returns null, nothing is observed and nothing plays.
            if (data != null) {
                // The context must be a LifecycleOwner or the cast throws ClassCastException. The
                // lambda parameter shadows the field, so playback uses the emitted attachment.
                data.observe((LifecycleOwner) AttachmentPresenter.getContext(owner), (Observer<Attachment>) attachment ->
                        owner.playVideo(attachment.getCid(), attachment.getAtt_video().getUrl()));
            }
        } else {
            ChatNavigator.getAttachmentService().handleAttachment(AttachmentPresenter.getContext(owner), attachment);
        }
    }
}
