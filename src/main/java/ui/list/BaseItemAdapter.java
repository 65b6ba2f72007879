/*
 * Provides a deprecated RecyclerView adapter base that only stores collaborators for subclasses:
 * an ItemSource for data, an AdapterCallback, and click and long-click listeners that receive the
 * ViewHolder. It binds no views itself. Subclasses implement the adapter methods and decide when
 * to read these fields and invoke the listeners. Every field stays null until its setter is
 * called.
 */
package ui.list;

import android.support.v7.widget.RecyclerView;

/**
 * 元素适配器
 *
 */
@Deprecated
public abstract class BaseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public AdapterCallback callback;
    public ItemSource itemSource;
    public ViewHolderClickListener clickListener;
    public ViewHolderLongClickListener longClickListener;

    public void setClickListener(ViewHolderClickListener l) {
        this.clickListener = l;
    }

    public AdapterCallback getCallback() {
        return callback;
    }

    public ItemSource getItemSource() {
        return itemSource;
    }

    public ViewHolderClickListener getClickListener() {
        return clickListener;
    }

    public ViewHolderLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(ViewHolderLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setItemSource(ItemSource itemSource) {
        this.itemSource = itemSource;
    }
}
