/*
 * Turns a flat list of ResourceLog entries into three kinds of rows: section dividers, buttons and
 * normal records. getItemViewType classifies each entry with RecordUtils, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder dispatches on the holder's class
 * to the bind method for that kind. Taps inside a row are reported upward through
 * RecordActionListener. They come either from the divider's own callbacks or from click listeners
 * set during binding. setItems and clear redraw the whole list.
 */
package app.core.feature.study.home.mainpage.unit.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import app.core.common.util.StringUtils;
import app.core.common.util.DisplayUtils;
import app.core.feature.study.home.mainpage.records.RecordUtils;
import app.core.feature.study.resource.holder.RecentRecordHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Anything that is neither a divider nor a button renders as a normal record.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DIVIDER = 1;
    public static final int TYPE_BUTTON = 2;

    public Context context;
    /**
     * The adapter's own copy, filled by setItems; positions index into it directly.
     */
    public List<ResourceLog> items = new ArrayList<>();
    public RecordActionListener listener;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public ResourceLog getItem(int position) {
        ResourceLog item = null;
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_NORMAL;
        ResourceLog item = getItem(position);
        if (RecordUtils.isDividerItem(item)) {
            viewType = TYPE_DIVIDER;
        } else if (RecordUtils.isButtonItem(item)) {
            viewType = TYPE_BUTTON;
        }
        return viewType;
    }

    /**
     * True when the row at this position is neither a divider nor a button.
     */
    public boolean isNormalItem(int position) {
        return getItemViewType(position) == TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class; onCreateViewHolder builds exactly one holder class per
        // view type, so this agrees with getItemViewType.
        if (holder instanceof RecentRecordHolder) {
            bindRecord((RecentRecordHolder) holder, position);
        } else if (holder instanceof DividerHolder) {
            bindDivider((DividerHolder) holder, position);
        } else if (holder instanceof ButtonHolder) {
            bindButton((ButtonHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_main_page_record_divider_category_new, parent, false);
            DividerHolder holder = new DividerHolder(itemView);
            return holder;
        } else if (viewType == TYPE_BUTTON) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_main_page_record_divider_button, parent, false);
            ButtonHolder holder = new ButtonHolder(itemView);
            return holder;
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_recent_record, parent, false);
            RecentRecordHolder holder = new RecentRecordHolder(itemView);
            return holder;
        }
    }

    private void bindDivider(DividerHolder holder, int position) {
        final ResourceLog log = getItem(position);
        holder.bind(log);

        // A new listener on each bind captures this row's log, so a recycled holder reports the
        // section it now shows. The more link is shown only for the common and recent sections: on
        // the common section it maps to onCollapseClick, and on the recent section to
        // onExpandClick.
        holder.setListener(new DividerHolder.DividerActionListener() {
            @Override
            public void onMoreClick(View v) {
                if (listener != null) {
                    if (RecordUtils.isCommonRecord(log.getCataid())) {
                        listener.onCollapseClick();
                    } else {
                        listener.onExpandClick();
                    }
                }
            }

            @Override
            public void onRefreshFinished() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    private void bindButton(ButtonHolder holder, int position) {
        ResourceLog log = getItem(position);
        // Non-edit buttons get back the drawable defined in the layout, captured in ButtonHolder,
        // so a recycled holder that showed the edit icon does not keep it.
        if (RecordUtils.isEditButton(log.getCataid())) {
            holder.icon.setImageResource(R.drawable.ic_main_record_edit);
        } else {
            holder.icon.setImageDrawable(holder.defaultIcon);
        }
        // The click passes this log whichever icon is shown.
        holder.icon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditClick(log);
            }
        });
    }

    /**
     * Binds a normal record row. The first row gets 5dp of top padding and every other row none;
     * bottom padding is forced to 0 and the side padding is kept.
     */
    private void bindRecord(RecentRecordHolder recordHolder, int position) {
        ResourceLog log = getItem(position);
        // reset runs before bind so state from the holder's previous row is cleared first.
        recordHolder.reset();
        recordHolder.bind(log, position);

        bindServiceName(recordHolder, log);

        recordHolder.actionIcon.setClickable(true);
        recordHolder.actionIcon.setVisibility(View.VISIBLE);
        // A positive topSign shows an arrow; zero or a negative value shows the add icon, whose
        // click reports this log through onAddClick.
        if (log.getTopSign() > 0) {
            recordHolder.actionIcon.setImageResource(R.drawable.ic_main_record_arrow);
        } else {
            recordHolder.actionIcon.setImageResource(R.drawable.ic_main_page_add_common);
            recordHolder.actionIcon.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAddClick(log);
                }
            });
        }

        // 置顶
        recordHolder.topIcon.setImageResource(R.drawable.ic_main_common_record_top);
        // Only a topSign of 2 shows the top marker; a topSign of 1 shows the arrow but no marker.
        recordHolder.topIcon.setVisibility(log.getTopSign() == 2 ? View.VISIBLE : View.GONE);

        // 首项顶部留白
        recordHolder.itemView.setPadding(recordHolder.itemView.getPaddingLeft(),
                position == 0 ? DisplayUtils.dp2px(context, 5) : 0,
                recordHolder.itemView.getPaddingRight(), 0);
    }

    private void bindServiceName(RecentRecordHolder recordHolder, ResourceLog log) {
        // Only logs in these two categories can carry a unit name, read from the resource content
        // parsed as JSON of the form {"wfwUnitConfig": {"wfwUnitName": ...}}.
        if (TextUtils.equals("100000009", log.getCataid())
                || TextUtils.equals("100000015", log.getCataid())) {
            Resource resource = log.getResource();
            if (resource != null && !StringUtils.isEmpty(resource.getContent())) {
                String serviceName = "";
                // Malformed content is printed and swallowed, which leaves the name empty.
                try {
                    JSONObject jsonEx = new JSONObject(resource.getContent());
                    JSONObject serviceInfo = jsonEx.optJSONObject("wfwUnitConfig");
                    if (serviceInfo != null) {
                        serviceName = serviceInfo.optString("wfwUnitName");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When no name is found, this method leaves the unit name view as the earlier
                // steps set it.
                if (StringUtils.isNotEmpty(serviceName)) {
                    recordHolder.unitNameView.setText(serviceName);
                    recordHolder.unitNameView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface RecordActionListener {
        void onRefresh();

        void onExpandClick();

        void onCollapseClick();

        void onAddClick(ResourceLog log);

        void onEditClick(ResourceLog log);
    }

    /**
     * Copies the given entries into the adapter's own list; null leaves the list empty. Every call
     * redraws the whole list.
     */
    public void setItems(List<ResourceLog> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    public static class ButtonHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        private final Drawable defaultIcon;

        public ButtonHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_btn);
            // Captured at construction, before any bind changes the icon, as the fallback for
            // non-edit buttons.
            defaultIcon = icon.getDrawable();
        }
    }
}
