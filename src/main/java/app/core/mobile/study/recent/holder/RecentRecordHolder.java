/*
 * Looks up the row's views once. bind then writes the title from the record's resource, and reset
 * clears the row before reuse.
 */
package app.core.mobile.study.recent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import org.json.JSONObject;

/**
 * A row of the records list: the record's name and category, its pin marker and its action icon.
 */
public class RecentRecordHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView serviceNameView;
    public ImageView actionIcon;
    public ImageView topIcon;

    public RecentRecordHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        serviceNameView = itemView.findViewById(R.id.tv_service_name);
        actionIcon = itemView.findViewById(R.id.iv_action);
        topIcon = itemView.findViewById(R.id.iv_top);
    }

    /**
     * Clears the title, hides the category and drops the action icon's click listener, so a reused
     * row keeps nothing of its last record.
     */
    public void reset() {
        titleView.setText(null);
        serviceNameView.setVisibility(View.GONE);
        actionIcon.setOnClickListener(null);
    }

    /**
     * The title comes from the "name" field of the resource's JSON content. If that field is
     * missing or the content is not JSON, the category name is used instead, and a log without a
     * resource sets the title to null. For example, content {"name":"Physics"} shows Physics.
     */
    public void bind(ResourceLog log, int position) {
        Resource resource = log.getResource();
        String name = null;
        if (resource != null) {
            try {
                name = new JSONObject(resource.getContent()).optString("name", null);
            } catch (Exception e) {
                // content without a name: the category names the row
            }
            if (name == null) {
                name = resource.getCataName();
            }
        }
        titleView.setText(name);
    }
}
