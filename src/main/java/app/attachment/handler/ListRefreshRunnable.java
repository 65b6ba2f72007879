/*
 * Refreshes the owner's editor; UploadCompleteCallback posts it at 200 ms, after the text insert
 * at 100 ms.
 */
package app.attachment.handler;

public class ListRefreshRunnable implements Runnable {
    public final UploadCompleteCallback callback;

    public ListRefreshRunnable(UploadCompleteCallback $callback) {
        callback = $callback;
    }

    public final void run() {
        callback.owner.editor.refresh();
    }
}
