/*
 * Runs from the editor handler and reports the posted string to NoteEditor.onCheckResult as a
 * boolean, together with the list, flag and tag kept by the callback.
 */
package app.attachment.handler;

import app.base.util.StringUtils;

public class BooleanResultRunnable implements Runnable {
    public final BooleanResultCallback callback;
    public final String result;

    public BooleanResultRunnable(BooleanResultCallback $callback, String $result) {
        callback = $callback;
        result = $result;
    }

    public final void run() {
        // A result that StringUtils.isEqual does not match to "true" is passed as false.
        NoteEditor.onCheckResult(callback.owner, StringUtils.isEqual(result, "true"), callback.list, callback.flag, callback.tag);
    }
}
