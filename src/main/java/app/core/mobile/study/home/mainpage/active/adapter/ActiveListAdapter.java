/*
 * Binds each MainActiveData into a row. The title comes from the resource's JSON content, the
 * joined state shows only for course resources, and the add button hands the row's item to
 * whatever ActiveActionListener is set. Rows read straight from the list passed in.
 */
package app.core.mobile.study.home.mainpage.active.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResXyCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;

import org.json.JSONObject;

import java.util.List;

/**
 * The activities of a feed page: name, a course's joined state, and an add-to-common-use button.
 */
public class ActiveListAdapter extends RecyclerView.Adapter<ActiveListAdapter.ActiveHolder> {

    /**
     * Receives the item of the row whose add button was clicked.
     */
    public interface ActiveActionListener {
        void onActiveAction(MainActiveData active);
    }

    /**
     * This is the caller's list itself, not a copy, so changes made to it show once the caller
     * notifies the adapter.
     */
    private final List<MainActiveData> items;
    private ActiveActionListener actionListener;

    public ActiveListAdapter(List<MainActiveData> items) {
        this.items = items;
    }

    public void setActionListener(ActiveActionListener listener) {
        this.actionListener = listener;
    }

    @NonNull
    @Override
    public ActiveHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActiveHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_active, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveHolder holder, int position) {
        MainActiveData active = items.get(position);
        Resource resource = active.getResource();
        String name = null;
        try {
            // Content that fails to parse, or has no "name", leaves name null. For example,
            // {"name":"Math"} gives the title Math.
            name = new JSONObject(resource.getContent()).optString("name", null);
        } catch (Exception e) {
            // content without a name: the category names the row
        }
        holder.titleView.setText(name != null ? name : resource.getCataName());
        // Only course resources show the state: state 1 reads joined and activates the view, and
        // any other value reads not joined. Other rows hide the view, so a recycled row never
        // keeps a stale state.
        if (resource.getContents() instanceof ResXyCourse) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(active.getState() == 1 ? R.string.string_home_active_joined : R.string.string_home_active_not_joined);
            holder.stateView.setActivated(active.getState() == 1);
        } else {
            holder.stateView.setVisibility(View.GONE);
        }
        // Each bind sets a new listener, so a recycled button points at its current row's item.
        // The listener field is read at click time, so one set later still applies; with none set,
        // the click does nothing.
        holder.addView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onActiveAction(active);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ActiveHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView stateView;
        public View addView;

        public ActiveHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_active_title);
            stateView = itemView.findViewById(R.id.tv_active_state);
            addView = itemView.findViewById(R.id.iv_active_add);
        }
    }
}
