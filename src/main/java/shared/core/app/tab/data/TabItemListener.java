package shared.core.app.tab.data;

import android.view.View;

/**
 * Hears clicks on the rows of a homepage tab's list, by adapter position.
 */
public interface TabItemListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
