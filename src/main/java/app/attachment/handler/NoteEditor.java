package app.attachment.handler;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * A note editor screen's side of the attachment handlers: its rich-text view, the handler they post to, and the
 * results they report, which the screen acts on.
 */
public abstract class NoteEditor {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final NoteEditView editor;
    /** Images go to the server as they are inserted. */
    protected boolean syncEnabled;
    /** The open rename dialog, if any. */
    protected InputDialog inputDialog;

    protected NoteEditor(NoteEditView editor) {
        this.editor = editor;
    }

    public abstract void finishEditing();

    public abstract void addAttachment(Attachment attachment);

    /** The server checked the items: ok when it took them. */
    protected abstract void onCheckResult(boolean ok, List list, boolean flag, String tag);

    /** The item at index was done (ok) or failed. */
    protected abstract void setItemResult(int index, boolean ok);

    public static void onCheckResult(NoteEditor owner, boolean ok, List list, boolean flag, String tag) {
        owner.onCheckResult(ok, list, flag, tag);
    }

    public static void setItemResult(NoteEditor owner, int index, boolean ok) {
        owner.setItemResult(index, ok);
    }

    public static boolean isSyncEnabled(NoteEditor owner) {
        return owner.syncEnabled;
    }

    public static InputDialog getInputDialog(NoteEditor owner) {
        return owner.inputDialog;
    }
}
