/*
 * Holds ListItems in one ArrayList that getItems exposes directly. setItems refills that same list
 * and only clears it when given null.
 */
package ui.list;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 元素列表
 *
 */
public class ItemList {

    public List<ListItem> items = new ArrayList<>();

    public ListItem getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    public List<ListItem> getItems() {
        return items;
    }

    public void setItems(@Nullable List<ListItem> items) {
        // Without this check, passing getItems() itself would be cleared before being copied,
        // leaving the list empty.
        if (items == this.items) return;
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
    }
}
