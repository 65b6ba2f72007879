/*
 * Handles the confirm click of the editor's input dialog. Text left as it was just ends editing,
 * while changed text is posted to the editor handler to become the attachment's title. The dialog
 * is dismissed in both cases.
 */
package app.attachment.handler;

import android.content.DialogInterface;

import com.elnoren.mobile.attachment.Attachment;

import app.base.util.StringUtils;

public class DialogClickListener implements DialogInterface.OnClickListener {
    public final NoteEditor owner;
    public final String current;
    public final Attachment attachment;

    public DialogClickListener(NoteEditor $owner, String $current, Attachment $attachment) {
        owner = $owner;
        current = $current;
        attachment = $attachment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        String text = NoteEditor.getInputDialog(owner).getText();
        // Comparing with current skips the title update when the text was not changed.
        if (StringUtils.isEqual(text, current)) {
            owner.finishEditing();
        } else {
            owner.handler.post(new DialogRefreshRunnable(this, text));
        }
        NoteEditor.getInputDialog(owner).dismiss();
    }
}
