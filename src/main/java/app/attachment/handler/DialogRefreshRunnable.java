/*
 * Writes edited dialog text as the title of the listener's attachment, found by its cid, and then
 * ends editing.
 */
package app.attachment.handler;

public class DialogRefreshRunnable implements Runnable {
    public final DialogClickListener listener;
    public final String text;

    public DialogRefreshRunnable(DialogClickListener $listener, String $text) {
        listener = $listener;
        text = $text;
    }

    public final void run() {
        listener.owner.editor.setAttachmentTitle(text, listener.attachment.getCid());
        // Editing ends only after the new title has been set.
        listener.owner.finishEditing();
    }
}
