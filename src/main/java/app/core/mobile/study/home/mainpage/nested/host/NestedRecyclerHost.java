package app.core.mobile.study.home.mainpage.nested.host;

import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;

/**
 * A row of a NestedParentRecyclerView that holds a scrolling child list.
 */
public interface NestedRecyclerHost {
    /** The row's top in the parent list: 0 or less once it reaches the top. */
    int getScrollOffset();

    NestedChildRecyclerView getCurNestedChildRecyclerView();
}
