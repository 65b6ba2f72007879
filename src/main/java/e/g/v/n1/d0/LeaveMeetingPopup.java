/*
 * A focusable popup, full width and wrap height, whose four rows each call act with a code from 0
 * to 3; act closes the popup and calls the listener method for that code.
 */
package e.g.v.n1.d0;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * The host's leave menu at the bottom of the online class: end the class, end the group discussion, leave,
 * cancel.
 */
public class LeaveMeetingPopup extends PopupWindow {
    public interface OnActionListener {
        void onEndMeeting();

        void onEndDiscussion();

        void onLeave();

        void onCancel();
    }

    private OnActionListener listener;

    public LeaveMeetingPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_leave_meeting, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_end_meeting).setOnClickListener(v -> act(0));
        view.findViewById(R.id.tv_end_discussion).setOnClickListener(v -> act(1));
        view.findViewById(R.id.tv_leave).setOnClickListener(v -> act(2));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> act(3));
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses first, so the popup closes even when no listener is set; code 0 ends the meeting,
     * 1 ends the discussion, 2 leaves, and any other value cancels.
     */
    private void act(int action) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (action == 0) {
            listener.onEndMeeting();
        } else if (action == 1) {
            listener.onEndDiscussion();
        } else if (action == 2) {
            listener.onLeave();
        } else {
            listener.onCancel();
        }
    }
}
