/*
 * A deprecated pair of calls that set and query a ViewHolder's selected state.
 */
package ui.list;

import android.support.v7.widget.RecyclerView;

@Deprecated
public interface ViewHolderSelectionListener {

    void setSelected(RecyclerView.ViewHolder vh, boolean selected);

    boolean isSelected(RecyclerView.ViewHolder vh);

}
