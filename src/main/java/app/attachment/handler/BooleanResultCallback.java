/*
 * Carries a list, a flag and a tag through an asynchronous string result. The result is posted to
 * the owning editor's handler, where BooleanResultRunnable turns it into a check result.
 */
package app.attachment.handler;

import app.main.attachment.StringCallback;

import java.util.List;

public class BooleanResultCallback extends StringCallback {
    public final NoteEditor owner;
    public final List list;
    public final boolean flag;
    public final String tag;

    public BooleanResultCallback(NoteEditor $owner, List $list, boolean $flag, String $tag) {
        owner = $owner;
        list = $list;
        flag = $flag;
        tag = $tag;
    }

    @Override
    public void onResult(final String result) {
        // The result is not handled here; it is passed on to run later through owner.handler.
        owner.handler.post(new BooleanResultRunnable(this, result));
    }
}
