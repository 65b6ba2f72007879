package lib.app.mobile.attach;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the attachments a list shows while the screen is alive, and shows them in the list's rows; the list is told
 * to redraw when one changes.
 */
public class AttachmentBinder {
    public interface OnUpdateListener {
        void onUpdate();
    }

    public interface OnAttachmentLongClickListener {
        void onLongClick(View view, Attachment attachment);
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
            if (listener != null) {
                listener.onUpdate();
            }
        }
    }

    /** Shows the attachments that have a name (a file, a group chat) in the container, one row each. */
    public void bind(ViewGroup container, List<Attachment> list, OnAttachmentLongClickListener longClickListener) {
        container.removeAllViews();
        for (int i = 0; list != null && i < list.size(); i++) {
            Attachment attachment = list.get(i);
            String name = attachment.getAtt_video() != null ? attachment.getAtt_video().getFileTitle()
                    : attachment.getAtt_chat_group() != null ? attachment.getAtt_chat_group().getGroupName() : null;
            if (name != null) {
                TextView row = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_topic_attachment, container, false);
                row.setText(name);
                row.setOnLongClickListener(v -> {
                    longClickListener.onLongClick(v, attachment);
                    return true;
                });
                container.addView(row);
            }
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
