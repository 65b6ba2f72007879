/*
 * Feeds a RecyclerView from an ItemList and adds one footer row after the items, but only when
 * there is at least one item and a footer view has been set. Positions past the list map to a
 * shared FOOTER item, so every view type comes from an item's getItemType. Title rows are plain
 * TextViews built in code, and they report clicks through the optional ViewHolderClickListener.
 */
package app.base.module.personal.dynamic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.study.mine.LoadMoreFooterView;

import app.mine.MineViewHolder;
import ui.list.ItemList;
import ui.list.ListItem;
import ui.list.ViewHolderClickListener;

/**
 * A user's subjects, one title a row, then the load-more footer once there is a subject.
 */
public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned for every position at or past the list's end; all it does is report TYPE_FOOTER.
     */
    private static final ListItem FOOTER = () -> ListItem.TYPE_FOOTER;

    private ItemList itemSource = new ItemList();
    private ViewHolderClickListener clickListener;
    private LoadMoreFooterView footerView;

    public void setItemSource(ItemList itemSource) {
        this.itemSource = itemSource;
    }

    public void setClickListener(ViewHolderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFooterView(LoadMoreFooterView footerView) {
        this.footerView = footerView;
    }

    public ListItem getItem(int position) {
        return position < itemSource.size() ? itemSource.getItem(position) : FOOTER;
    }

    @Override
    public int getItemCount() {
        int count = itemSource.size();
        // For example, three subjects plus a footer view give 4 rows, while zero subjects give 0
        // rows, so an empty list shows no footer.
        return count > 0 && footerView != null ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Footer rows reuse the single footerView set earlier. This branch is reached only when
        // getItemCount added the footer, so footerView is non-null here.
        if (viewType == ListItem.TYPE_FOOTER) {
            return new MineViewHolder(footerView);
        }
        TextView title = new TextView(parent.getContext());
        // Converts 14dp to pixels for the current density; at density 2.0 that is 28px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(15);
        RecyclerView.ViewHolder holder = new MineViewHolder(title);
        // The listener field is read at click time, so a listener set after the holder was made
        // still receives clicks.
        title.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = getItem(position);
        // Footer rows and any items that are not a Subject are left unbound.
        if (item instanceof Subject) {
            ((TextView) holder.itemView).setText(((Subject) item).getTitle());
        }
    }
}
