/*
 * Keeps an item index and posts each string result for it to the editor handler, where
 * ResultRunnable marks that item.
 */
package app.attachment.handler;

import app.main.attachment.StringCallback;

public class ResultHandler extends StringCallback {
    public final NoteEditor owner;
    public final int index;

    public ResultHandler(NoteEditor $owner, int $index) {
        owner = $owner;
        index = $index;
    }

    @Override
    public void onResult(final String result) {
        owner.handler.post(new ResultRunnable(this, result));
    }
}
