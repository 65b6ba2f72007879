/*
 * Gives a list one row for each width value. Each row is a dark-grey horizontal bar, as thick as
 * the value, centred in a frame that is 40 px taller. The position serves as the item id and as
 * the index into the widths array, so the order of the rows follows the array.
 */
package support.lib.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * The rows of the note line size list: one line of each width (in px), in the order given.
 */
public class NoteLineSizeAdapter extends BaseAdapter {
    private final Context context;
    private final int[] sizes;

    public NoteLineSizeAdapter(Context context, int[] sizes) {
        this.context = context;
        this.sizes = sizes;
    }

    @Override
    public int getCount() {
        return sizes.length;
    }

    @Override
    public Object getItem(int position) {
        return sizes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is never reused, so each row the list
        // shows is a fresh view.
        FrameLayout row = new FrameLayout(context);
        // The row height is the width plus 40. For example, a 4 px line gets a 44 px row, which
        // leaves 20 px above and below the centred bar.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizes[position] + 40));
        View line = new View(context);
        line.setBackgroundColor(Color.DKGRAY);
        row.addView(line, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizes[position], android.view.Gravity.CENTER));
        return row;
    }
}
