/*
 * Shows a mixed list of ResourceLog entries in a RecyclerView, each drawn as a section divider, a
 * button or a record according to RecordUtils checks on the entry. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches to one bind
 * method per holder class. Clicks are forwarded to a single RecordActionListener, which may be
 * unset, so each callback checks it for null first.
 */
package mainpage.tabs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.core.common.util.DisplayUtils;
import app.base.util.StringUtils;
import app.core.mobile.study.home.mainpage.util.RecordUtils;
import app.core.mobile.study.recent.holder.RecentRecordHolder;
import mainpage.tabs.holder.DividerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecentRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder to choose
     * the layout.
     */
    public static final int TYPE_RECORD = 0;
    public static final int TYPE_DIVIDER = 1;
    public static final int TYPE_BUTTON = 2;

    public Context context;
    /**
     * Owned by the adapter: setRecords copies the caller's entries into it, so later changes to
     * the caller's list are not seen here.
     */
    public List<ResourceLog> records = new ArrayList<>();
    public RecordActionListener listener;

    public RecentRecordAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        if (records != null) {
            records.clear();
            notifyDataSetChanged();
        }
    }

    public ResourceLog getItem(int position) {
        if (position >= 0 && position < records.size()) {
            return records.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Divider is tested before button, so an entry matching both is drawn as a divider;
        // anything matching neither is a record.
        ResourceLog log = getItem(position);
        if (RecordUtils.isDivider(log)) {
            return TYPE_DIVIDER;
        }

        if (RecordUtils.isButton(log)) {
            return TYPE_BUTTON;
        }

        return TYPE_RECORD;
    }

    /**
     * Dispatch is by holder class, which onCreateViewHolder fixed from the view type, so each
     * holder is bound by the method matching its layout.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecentRecordHolder) {
            bindRecord((RecentRecordHolder)holder, position);
        } else if (holder instanceof DividerViewHolder) {
            bindDivider((DividerViewHolder) holder, position);
        } else if (holder instanceof ButtonViewHolder) {
            bindButton((ButtonViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER) {
            return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_record_divider_category_new, parent, false));
        } else if (viewType == TYPE_BUTTON) {
            return new ButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_record_divider_button, parent, false));
        }
        return new RecentRecordHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_record, parent, false));
    }

    private void bindDivider(DividerViewHolder holder, int position) {
        final ResourceLog log = getItem(position);
        holder.bind(log);
        // A fresh listener is set on each bind so a recycled holder reports clicks for the entry
        // now at its position.
        holder.setListener(new DividerViewHolder.DividerActionListener() {
            @Override
            public void onRightLayoutClick(View view) {
                if (listener != null) {
                    // The same right-side link leads to different callbacks: the common section
                    // calls onCommonClick, any other section onDividerClick.
                    if (RecordUtils.isCommonRecord(log.getCataid())) {
                        listener.onCommonClick();
                    } else {
                        listener.onDividerClick();
                    }
                }
            }

            // Fires after the divider's refresh spin completes and is passed to the listener as
            // onMoreClick.
            @Override
            public void onRefreshEnd() {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });
    }

    public boolean isRecordType(int position) {
        return getItemViewType(position) == TYPE_RECORD;
    }

    private void bindButton(ButtonViewHolder holder, int position) {
        final ResourceLog item = getItem(position);
        // Only the more button has an icon; a recycled holder's icon is cleared for other buttons.
        if (RecordUtils.isMoreButton(item.getCataid())) {
            holder.icon.setImageResource(R.drawable.ic_main_record_more);
        } else {
            holder.icon.setImageDrawable(null);
        }
        // Every button, with or without an icon, reports its own entry through onItemClick.
        holder.icon.setOnClickListener(view -> {
            if (listener != null) listener.onItemClick(item);
        });
    }

    private void bindRecord(RecentRecordHolder holder, int position) {
        final ResourceLog item = getItem(position);

        // Reset runs before bind so state left by the previous entry in a recycled holder does not
        // show through.
        holder.reset();
        holder.bind(item, position);
        bindServiceName(holder, item);
        holder.actionIcon.setClickable(true);
        holder.actionIcon.setVisibility(View.VISIBLE);

        // Any positive topSign shows an arrow and sets no add listener. Zero or less shows the add
        // icon, whose tap calls onAddClick with this entry.
        if (item.getTopSign() > 0) {
            holder.actionIcon.setImageResource(R.drawable.ic_main_record_arrow);
        } else {
            holder.actionIcon.setImageResource(R.drawable.ic_main_page_add_common);
            holder.actionIcon.setOnClickListener(view -> {
                if (listener != null) listener.onAddClick(item);
            });
        }

        holder.topIcon.setImageResource(R.drawable.ic_main_common_record_top);
        // The top badge appears only when topSign is exactly 2; topSign 1 gets the arrow but no
        // badge.
        holder.topIcon.setVisibility(item.getTopSign() == 2 ? View.VISIBLE : View.GONE);


        // Only the first row gets extra top padding, 5dp converted to pixels. Every other row's
        // top padding and all bottom padding are set to 0, while left and right padding are kept.
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), position == 0 ? DisplayUtils.dpToPx(context, 5) : 0,
                holder.itemView.getPaddingRight(), 0);
    }

    private void bindServiceName(RecentRecordHolder holder, ResourceLog item) {
        // Only entries with one of these two cataid values can show a service name.
        if (TextUtils.equals("100000009", item.getCataid()) ||
                TextUtils.equals("100000015", item.getCataid())) {
            Resource resource = item.getResource();
            if (resource != null && !StringUtils.isEmpty(resource.getContent())) {
                String wfwUnitName = "";
                try {
                    // Content is parsed as JSON and the name is read from
                    // wfwUnitConfig.wfwUnitName. A missing object or key, or a parse error, leaves
                    // the name empty.
                    JSONObject o = new JSONObject(resource.getContent());
                    JSONObject wfwUnitConfig = o.optJSONObject("wfwUnitConfig");
                    if (wfwUnitConfig != null) {
                        wfwUnitName = wfwUnitConfig.optString("wfwUnitName");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With an empty name the service name view is not touched here.
                if (StringUtils.isNotEmpty(wfwUnitName)) {
                    holder.serviceNameView.setText(wfwUnitName);
                    holder.serviceNameView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setRecords(List<ResourceLog> data) {
        // A null list simply empties the adapter.
        records.clear();
        if (data != null) {
            records.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    public interface RecordActionListener {
        void onAddClick(ResourceLog log);
        void onItemClick(ResourceLog log);
        void onDividerClick();
        void onCommonClick();
        void onMoreClick();
    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ButtonViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_btn);
        }
    }


}
