/*
 * Takes the list of picked items from a finished task and places each one in the note editor.
 * NoteImage items become inline images: a URL is chosen from the local file and the remote URL,
 * sizes go in as strings or ints depending on the two flags, and with sync on a missing remote URL
 * triggers an image upload. UploadAttachment items are added as attachments, and their upload is
 * posted to the editor handler. After the loop, the extra text insert and an editor refresh are
 * posted at 100 and 200 ms.
 */
package app.attachment.handler;

import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;

import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.note.NoteImage;

import app.base.util.StringUtils;
import common.task.TaskCallback;
import app.core.chat.nav.ChatNavigator;

import java.io.File;
import java.util.List;

public class UploadCompleteCallback implements TaskCallback<List<Parcelable>> {
    public final NoteEditor owner;
    public final boolean forceString;
    public final boolean intSize;
    public final String extra;

    public UploadCompleteCallback(NoteEditor $owner, boolean $forceString, boolean $intSize, String $extra) {
        owner = $owner;
        forceString = $forceString;
        intSize = $intSize;
        extra = $extra;
    }

    public void onError(Throwable error) {
    }

    public void onComplete(List<Parcelable> result) {
        if (result == null || result.isEmpty()) {
        } else {
            for (Parcelable parcelable : result) {
                String url;
                if (parcelable instanceof NoteImage) {
                    NoteImage img = (NoteImage) parcelable;
                    // Prefer an existing local file, then the remote url, else the local path anyway
                    if (StringUtils.isEmpty(img.getLocalPath())) {
                        // An empty local path takes imgUrl as it is, even if that is empty too.
                        url = img.getImgUrl();
                    } else {
                        String localPath = img.getLocalPath();
                        File file = new File(localPath);
                        if (file.isFile()) {
                            url = Uri.fromFile(new File(localPath)).toString();
                        } else if (!StringUtils.isEmpty(img.getImgUrl())) {
                            url = img.getImgUrl();
                        } else {
                            url = Uri.fromFile(new File(localPath)).toString();
                        }
                    }
                    // forceString takes precedence over intSize. Sizes are passed as strings
                    // unless forceString is false and intSize is true, so a width of 640 becomes
                    // "640".
                    if (forceString) {
                        owner.editor.insertImage(url, img.getCode(), "" + img.getWidth(), "" + img.getHeight());
                    } else if (intSize ^ true) {
                        owner.editor.insertImage(url, img.getCode(), "" + img.getWidth(), "" + img.getHeight());
                    } else {
                        owner.editor.insertImage(url, img.getCode(), img.getWidth(), img.getHeight());
                    }

                    // With sync on, an image without a remote URL is uploaded, and one that has a
                    // URL gets it written into the editor under its code.
                    if (NoteEditor.isSyncEnabled(owner)) {
                        if (StringUtils.isEmpty(img.getImgUrl())) {
                            ChatNavigator.getImageUploader().upload(img);
                        } else {
                            owner.editor.updateImageUrl(img.getImgUrl(), img.getCode());
                        }
                    }
                } else if (parcelable instanceof UploadAttachment) {
                    UploadAttachment uploadAttachment = (UploadAttachment) parcelable;
                    owner.addAttachment(uploadAttachment.getAttachment());
                    // The upload runs 500 ms later on the handler, after addAttachment has put the
                    // attachment into the editor.
                    owner.handler.postDelayed(new UploadAttachmentRunnable(this, uploadAttachment), 500);
                }
                // Each item is followed by a 50 ms pause, so four items hold this call for about
                // 200 ms.
                SystemClock.sleep(50L);
            }
            // The two delays, counted from the end of the loop, put the extra text insert at 100
            // ms ahead of the refresh at 200 ms.
            owner.handler.postDelayed(new ImageRefreshRunnable(this), 100);
            owner.handler.postDelayed(new ListRefreshRunnable(this), 200);
        }
    }
}
