/*
 * A vertical white list built once in the constructor from the given strings, with one padded text
 * row per entry; clicking a row passes that entry's text to the listener.
 */
package app.core.common.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A column of menu entries, each a line of text; a click tells the entry's text.
 */
public class MenuListView extends LinearLayout {
    public interface OnEntryClickListener {
        void onEntryClick(String entry);
    }

    public MenuListView(Context context, List<String> entries, OnEntryClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 12dp in pixels, truncated: at density 2 this is 24, giving rows 24px top and bottom and
        // 48px at the sides.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // A null list leaves the view empty, though still white and vertical.
        if (entries == null) {
            return;
        }
        for (final String entry : entries) {
            TextView view = new TextView(context);
            view.setText(entry);
            view.setTextColor(0xFF333333);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(padding * 2, padding, padding * 2, padding);
            view.setOnClickListener(v -> listener.onEntryClick(entry));
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
