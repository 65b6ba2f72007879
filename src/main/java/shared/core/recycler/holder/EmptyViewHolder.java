/*
 * Wraps any given view as a RecyclerView row holder that binds no data and adds no behaviour.
 */
package shared.core.recycler.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that shows nothing.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
