/*
 * A callback that sets a ViewHolder's checked state to the given value.
 */
package ui.list;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderCheckListener {

    void setChecked(RecyclerView.ViewHolder holder, boolean checked);
}
