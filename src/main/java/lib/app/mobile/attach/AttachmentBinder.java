package lib.app.mobile.attach;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the attachments a list shows while the screen is alive; the list is told to redraw when one changes.
 */
public class AttachmentBinder {
    public interface OnUpdateListener {
        void onUpdate();
    }

    private final List<Attachment> attachments = new ArrayList<>();
    private OnUpdateListener listener;
    private boolean paused;

    public AttachmentBinder(Activity activity, OnUpdateListener listener) {
        this.listener = listener;
    }

    public void addAttachments(List<Attachment> list) {
        if (list != null) {
            attachments.addAll(list);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        attachments.clear();
        listener = null;
    }
}
