package app.core.group;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * Sets up a group page's pager: mode 0 keeps pages still while the app bar scrolls, 1 lets pages slide.
 */
public class ViewPagerPreparer {
    private int mode;

    public ViewPagerPreparer(Context context) {
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void bind(ViewPager pager) {
        pager.setNestedScrollingEnabled(mode != 0);
    }
}
