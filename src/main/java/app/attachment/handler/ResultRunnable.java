/*
 * Marks the item at the stored index through NoteEditor.setItemResult, based on whether a value
 * came back.
 */
package app.attachment.handler;

import app.base.util.StringUtils;

public class ResultRunnable implements Runnable {
    public final ResultHandler handler;
    public final String value;

    public ResultRunnable(ResultHandler $handler, String $value) {
        handler = $handler;
        value = $value;
    }

    public final void run() {
        // true ^ isEmpty(value) negates the check: a non-empty value passes true and an empty one
        // passes false.
        NoteEditor.setItemResult(handler.owner, handler.index, true ^ StringUtils.isEmpty(value));
    }
}
