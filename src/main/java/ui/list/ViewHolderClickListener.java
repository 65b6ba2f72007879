/*
 * A click callback that is handed the clicked ViewHolder rather than its View.
 */
package ui.list;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderClickListener {

    void onClick(RecyclerView.ViewHolder holder);
}
