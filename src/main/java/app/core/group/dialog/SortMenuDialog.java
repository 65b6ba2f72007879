/*
 * Builds a popup menu of sort orders. addItem registers each option and returns it so index and
 * colours can be set in a chain. show() then lays them out as centred text rows in a full-width
 * popup at the bottom of the window. The row whose index equals selectedIndex is drawn in its
 * selected colour, and a tap dismisses the popup and reports that option's index and the number of
 * options.
 */
package app.core.group.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders a topic list can be sorted in, the one in force marked by its colour.
 */
public class SortMenuDialog {
    public interface SortItem {
        void onItemClick(int index, int total);

        int getTitleRes();
    }

    /** An entry of the menu, as added. */
    public static class Option {
        private final SortItem item;
        /**
         * Defaults to 0, as does selectedIndex, so an option without setIndex is shown as selected
         * while index 0 is in force.
         */
        private int index;
        /**
         * Colours are ARGB integers: opaque dark grey by default, and opaque blue when selected.
         */
        private int normalColor = 0xFF333333;
        private int selectedColor = 0xFF0099FF;

        Option(SortItem item) {
            this.item = item;
        }

        public Option setIndex(int index) {
            this.index = index;
            return this;
        }

        public Option setNormalColor(int color) {
            this.normalColor = color;
            return this;
        }

        public Option setSelectedColor(int color) {
            this.selectedColor = color;
            return this;
        }
    }

    private final List<Option> options = new ArrayList<>();
    private int selectedIndex;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public Option addItem(SortItem item) {
        Option option = new Option(item);
        options.add(option);
        return option;
    }

    public void show(Activity activity, View parent) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0xFFFFFFFF);
        final PopupWindow window = new PopupWindow(column, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 14 dp converted to pixels; at a density of 2.0 this gives 28 px above and below each
        // row.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (final Option option : options) {
            TextView view = new TextView(activity);
            view.setText(option.item.getTitleRes());
            view.setTextColor(option.index == selectedIndex ? option.selectedColor : option.normalColor);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, padding, 0, padding);
            view.setOnClickListener(v -> {
                // The popup is dismissed before the callback runs.
                window.dismiss();
                option.item.onItemClick(option.index, options.size());
            });
            column.addView(view);
        }
        // Anchored at the bottom of the window that holds parent, with no offset.
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
