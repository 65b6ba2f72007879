/*
 * Runs the filter list adapter inside a real ListView: it has 14 rows and row 1 starts out bold.
 * The click listener records the clicked position and moves the adapter's selection to it. After a
 * click on row 5, that row turns bold, row 1 turns normal, and the row's image has a background. A
 * view passed back to the adapter for row 0 takes that row's text and normal style.
 */
package live.ui;

import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {
    /**
     * A fresh row view is built on each call, so the style read back reflects the adapter's
     * current selection.
     */
    private static TextView title(FilterAdapter adapter, int i, ListView list) {
        return (TextView) adapter.getView(i, null, list).findViewById(R.id.filter_title);
    }

    @Test
    public void pickingAFilterReachesTheListenerAndMarksItSelected() {
        FilterAdapter adapter = new FilterAdapter(RuntimeEnvironment.getApplication(), false);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        List<Integer> picked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> {
            picked.add(position);
            // The selection changes only through this listener, followed by notifyDataSetChanged.
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        });
        assertEquals(14, adapter.getCount());
        assertEquals(Typeface.BOLD, title(adapter, 1, list).getTypeface().getStyle());

        android.view.View row = adapter.getView(5, null, list);
        list.performItemClick(row, 5, adapter.getItemId(5));
        assertEquals("[5]", picked.toString());
        assertEquals("蓝调", title(adapter, 5, list).getText().toString());
        assertEquals(Typeface.BOLD, title(adapter, 5, list).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, title(adapter, 1, list).getTypeface().getStyle());
        assertNotNull(row.findViewById(R.id.filter_image).getBackground());

        // Row 5's bold view is reused as convertView, which checks that rebinding resets both text
        // and style for row 0.
        TextView recycled = (TextView) adapter.getView(0, row, list).findViewById(R.id.filter_title);
        assertEquals("原图", recycled.getText().toString());
        assertEquals(Typeface.NORMAL, recycled.getTypeface().getStyle());
    }
}
