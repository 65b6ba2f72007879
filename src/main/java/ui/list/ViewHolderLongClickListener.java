/*
 * The long-click counterpart of ViewHolderClickListener, which receives the pressed ViewHolder.
 */
package ui.list;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderLongClickListener {
    void onLongClick(RecyclerView.ViewHolder vh);
}
