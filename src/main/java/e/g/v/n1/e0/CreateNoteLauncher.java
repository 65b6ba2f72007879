package e.g.v.n1.e0;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.note.ui.CreateNoteActivity;

/**
 * Opens the note editor for a new note, with a web page attached. The
 * editor reads none of the caller's other options, so they are not passed on.
 */
public class CreateNoteLauncher {
    public static void start(Activity activity, String noteId, int from, AttWebPage attachment, Object... options) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra("from", from);
        if (attachment != null) {
            intent.putExtra("attachmentTitle", attachment.getTitle());
            intent.putExtra("attachmentUrl", attachment.getUrl());
        }
        activity.startActivity(intent);
    }
}
