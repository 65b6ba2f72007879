/*
 * Wraps a MenuListView of the entries in a focusable, wrap-content popup that drops below the
 * anchor; init must run before show.
 */
package lib.app.mobile.config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

import app.core.common.popup.MenuListView;

/**
 * The menu of a long press: its entries drop down from the pressed view.
 */
public class PopupMenuHelper {
    public interface OnItemClickListener {
        void onItemClick(PopupWindow window, String item);
    }

    private PopupWindow window;

    public void init(Activity activity, List<String> items, OnItemClickListener listener) {
        // The lambda reads window only when an entry is tapped, after this assignment, so the
        // listener gets the finished window to dismiss.
        window = new PopupWindow(new MenuListView(activity, items, item -> listener.onItemClick(window, item)),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public PopupWindow getPopupWindow() {
        return window;
    }

    public void show(Activity activity, View anchor) {
        window.showAsDropDown(anchor);
    }
}
