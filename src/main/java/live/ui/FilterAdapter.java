/*
 * Supplies the rows of a filter picker: each position maps to one name and one icon from two
 * parallel static arrays, and one selected position is drawn bold. The orientation chosen at
 * construction fixes both the row layout and the text colour for every row.
 */
package live.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class FilterAdapter extends BaseAdapter {
    /**
     * Index i here and in filterIcons describe the same filter; getCount uses this array's length,
     * so both arrays must keep the same 14 entries in the same order.
     */
    public static final String[] filterNames = {
            "原图", "小清新", "靓丽", "甜美", "怀旧", "蓝调", "老照片",
            "樱花", "樱花(补光)", "红润(补光)", "阳光(补光)",
            "红润", "阳光", "自然"
    };
    public static final int[] filterIcons = {
            R.drawable.live_se_orig, R.drawable.live_se_freshy,
            R.drawable.live_se_beauty, R.drawable.live_se_sweety,
            R.drawable.live_se_sepia, R.drawable.live_se_blue,
            R.drawable.live_se_nostalgia, R.drawable.live_se_sakura,
            R.drawable.live_se_sakura_night, R.drawable.live_se_ruddy_night,
            R.drawable.live_se_sunshine_night, R.drawable.live_se_ruddy,
            R.drawable.live_se_sunshine, R.drawable.live_se_nature
    };
    public Context context;
    public boolean landscape;
    /**
     * Starts at 1, so the second entry is bold until changed; an index outside 0..13 leaves every
     * row normal.
     */
    public int selectedIndex = 1;

    public FilterAdapter(Context context, boolean landscape) {
        this.context = context;
        this.landscape = landscape;
    }

    /**
     * Only stores the index; rows already on screen keep their style until the adapter redraws
     * them, for example after notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return filterNames.length;
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; callers read the static arrays by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row keeps its holder in the tag, so child lookups happen only on first
        // inflation; all rows share one layout because orientation is fixed per adapter.
        if (view == null) {
            if (!landscape) {
                view = LayoutInflater.from(context).inflate(R.layout.item_view_filter_portrait, null);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(R.id.filter_title);
                holder.imageView = view.findViewById(R.id.filter_image);
                view.setTag(holder);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_view_filter_landscape, null);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(R.id.filter_title);
                holder.imageView = view.findViewById(R.id.filter_image);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(filterNames[i]);
        holder.imageView.setBackgroundResource(filterIcons[i]);
        if (landscape) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            // With selectedIndex 1, row 1 is set bold and every other row normal; both branches
            // are needed because recycled rows keep their previous typeface.
            if (i == selectedIndex) {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
            if (i == selectedIndex) {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        return view;
    }

    public class ViewHolder {
        public TextView titleView;
        public ImageView imageView;
    }
}
