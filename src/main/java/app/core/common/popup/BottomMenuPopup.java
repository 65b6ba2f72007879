/*
 * A bottom popup menu: init builds a full-width window holding a MenuListView, and showAtParent
 * shows it at the bottom of the parent's window. The listener hears either the picked entry or,
 * when the window closes without a pick, a cancel. init must run before showAtParent.
 */
package app.core.common.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A menu that rises from the bottom of the screen; closing it without a choice is a cancel.
 */
public class BottomMenuPopup {
    public interface OnMenuClickListener {
        void onMenuClick(String item);

        void onCancel();
    }

    private PopupWindow window;
    private OnMenuClickListener listener;
    private boolean chosen;

    public void init(Activity activity, List<String> items) {
        window = new PopupWindow(new MenuListView(activity, items, item -> {
            // Set before dismiss, since dismissing runs the dismiss listener, which would
            // otherwise report a cancel as well as the pick.
            chosen = true;
            window.dismiss();
            if (listener != null) {
                listener.onMenuClick(item);
            }
        }), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOnDismissListener(() -> {
            if (!chosen && listener != null) {
                listener.onCancel();
            }
        });
    }

    public void showAtParent(View parent) {
        // Cleared on each show, so a popup reused after a pick still reports a later close without
        // a pick as a cancel.
        chosen = false;
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }
}
