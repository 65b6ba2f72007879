/*
 * Builds its views on show and keeps them in sheet; attachTo then adds sheet to the window's
 * content view and keeps that view in parent, so show must come before attachTo. The item rows and
 * the cancel row each dismiss first and then call the listener, if one is set.
 */
package core.app.mobile.widget.sheet;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.common.view.BottomItem;

import java.util.List;

/**
 * A sheet at the bottom of a screen: a tip, the items and a cancel entry. show builds it, attachTo puts it
 * over the screen's content; picking an item or cancel removes it and tells the listener.
 */
public class ActionSheetDialog {
    public interface ActionSheetListener {
        void onItemClick(String title);

        void onCancel();
    }

    private ActionSheetListener listener;
    private FrameLayout sheet;
    private ViewGroup parent;

    /** cancelable: a tap outside the sheet cancels it. */
    public void show(Activity activity, List<BottomItem> items, String title, boolean cancelable) {
        sheet = new FrameLayout(activity);
        sheet.setBackgroundColor(0x66000000);
        // A clickable sheet consumes touches on the dimmed area, so the screen below gets none
        // even when the sheet is not cancelable.
        sheet.setClickable(true);
        if (cancelable) {
            sheet.setOnClickListener(v -> cancel());
        }
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // The panel consumes its own taps, so a tap on it, such as on the tip row, does not reach
        // the sheet's cancel listener.
        panel.setClickable(true);
        panel.addView(row(activity, title, Color.GRAY));
        for (BottomItem item : items) {
            TextView row = row(activity, item.getTitle(), item.getTextColor());
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(item.getTitle());
                }
            });
            panel.addView(row);
        }
        TextView cancel = row(activity, activity.getString(android.R.string.cancel), Color.BLACK);
        cancel.setOnClickListener(v -> cancel());
        panel.addView(cancel);
        // Bottom gravity with wrap height places the panel at the foot of the full-screen sheet.
        sheet.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setActionSheetListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    /** Over the whole window of root's screen, whatever layout root is. */
    public void attachTo(View root) {
        parent = root.getRootView().findViewById(android.R.id.content);
        parent.addView(sheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void cancel() {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void dismiss() {
        // parent is null until attachTo runs, so dismissing before that does nothing.
        if (parent != null) {
            parent.removeView(sheet);
        }
    }

    private static TextView row(Activity activity, String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        // Padding of 14 dp converted to pixels: at density 2.0 that is 28 px on each side.
        int padding = Math.round(14 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
