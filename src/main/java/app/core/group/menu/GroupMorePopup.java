/*
 * Builds a drop-down list menu in a PopupWindow and forwards the tapped item's text to one
 * listener. Call init before showAsDropDown or dismiss, since both use the window that init
 * creates; the listener can be set before or after init.
 */
package app.core.group.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.group.TopicReplyOrder;

import java.util.List;

import app.core.common.popup.MenuListView;

/**
 * The "more" menu of a group's home page.
 */
public class GroupMorePopup {
    public interface OnItemClickListener {
        void onClickItem(String item);
    }

    private PopupWindow window;
    private OnItemClickListener listener;

    public void init(Activity activity, List<String> items, TopicReplyOrder order) {
        // The window wraps its content and is focusable, so it takes key input such as back while
        // it is shown.
        window = new PopupWindow(new MenuListView(activity, items, item -> {
            // The listener is read when an item is tapped, not when the menu is built, so a
            // listener set after init still hears taps.
            if (listener != null) {
                listener.onClickItem(item);
            }
        }), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void showAsDropDown(View anchor, int gravity, int x, int y) {
        // PopupWindow takes the gravity last, after the offsets, so the arguments are passed in a
        // different order from this method's own.
        window.showAsDropDown(anchor, x, y, gravity);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        window.dismiss();
    }
}
