/*
 * Feeds a RecyclerView with one row per Category, showing its icon, title and count in the
 * cx_files_item_category layout. The owner passes a list through setCategories and must call
 * notifyDataSetChanged itself, because the adapter does not. Clicks on a row or on its icon go to
 * the ViewHolderClickListener with the bound holder, and the owner reads the position from that
 * holder and calls getItem.
 */
package files.browse;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ui.list.ViewHolderClickListener;
import com.android.common.utils.CommonUtils;
import com.elnoren.files.Category;
import com.elnoren.files.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter keeps its own copy of the data: setCategories replaces the contents rather than
     * the reference, so later changes to the caller's list do not reach the adapter, and a null
     * list leaves it empty.
     */
    private List<Category> categories = new ArrayList<>();
    private ViewHolderClickListener listener;

    public CategoryAdapter() {
    }

    public void setListener(ViewHolderClickListener listener) {
        this.listener = listener;
    }

    public void setCategories(List<Category> categories) {
        this.categories.clear();
        if (null != categories) {
            this.categories.addAll(categories);
        }
    }

    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Category category = getItem(position);
        CategoryViewHolder categoryHolder = (CategoryViewHolder) viewHolder;
        categoryHolder.icon.setImageResource(category.icon);
        // Icon taps skip the fast-click guard that the whole row uses below, and the listener must
        // be set before any tap or this call fails with a NullPointerException.
        categoryHolder.icon.setOnClickListener(v -> listener.onClick(viewHolder));
        categoryHolder.title.setText(category.category);
        categoryHolder.count.setText(category.count + "");

        categoryHolder.itemView.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            listener.onClick(viewHolder);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cx_files_item_category, parent, false));
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView count;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_category);
            count = itemView.findViewById(R.id.tv_count);
        }
    }
}
