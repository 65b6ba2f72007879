/*
 * Inserts the callback's extra text into the editor once a batch of picked items is placed; an
 * empty extra inserts nothing.
 */
package app.attachment.handler;

import app.base.util.StringUtils;

public class ImageRefreshRunnable implements Runnable {
    public final UploadCompleteCallback callback;

    public ImageRefreshRunnable(UploadCompleteCallback $callback) {
        callback = $callback;
    }

    public final void run() {
        if (!StringUtils.isEmpty(callback.extra)) {
            callback.owner.editor.insertText(callback.extra);
        }
    }
}
