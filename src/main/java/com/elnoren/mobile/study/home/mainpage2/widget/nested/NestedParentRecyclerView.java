/*
 * Shares vertical scrolling between this list and the child list held by a NestedRecyclerHost row.
 * It lets the child list take the touch once the host's offset is at or below 0. Through the
 * NestedScrollingParent2 callbacks it takes forward scroll while it can still move, and takes back
 * the backward scroll the child leaves over. A listener is told of every pre-scroll from a child.
 */
package com.elnoren.mobile.study.home.mainpage2.widget.nested;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.mobile.study.home.mainpage.nested.host.NestedRecyclerHost;

/**
 * A list whose last row (a NestedRecyclerHost) holds child lists: scrolling up moves this list until
 * that row reaches the top, then the child list scrolls; scrolling down the child list first.
 */
public class NestedParentRecyclerView extends SwipeRecyclerView implements NestedScrollingParent2 {

    public interface OnChildScrollListener {
        void onChildScroll(NestedChildRecyclerView recyclerView, int dx, int dy);
    }

    private OnChildScrollListener childScrollListener;

    public NestedParentRecyclerView(Context context) {
        super(context);
    }

    public NestedParentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildScrollListener(OnChildScrollListener listener) {
        this.childScrollListener = listener;
    }

    /**
     * Searches only the rows that are attached now and returns the first host; while the host row
     * is off screen the result is null.
     */
    private NestedRecyclerHost findHost() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof NestedRecyclerHost) {
                return (NestedRecyclerHost) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        NestedRecyclerHost host = findHost();
        // Once the host fills the list, its child list takes the touch and hands back what it cannot scroll.
        if (host != null && host.getScrollOffset() <= 0 && host.getCurNestedChildRecyclerView() != null) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Only vertical scrolls from a NestedChildRecyclerView are accepted, which is what makes
        // the cast in onNestedPreScroll hold.
        return target instanceof NestedChildRecyclerView && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // For forward scroll (dy > 0), this list moves first while it still can. With dy 30 it
        // scrolls 30 and reports all 30 used, so the child gets none of it.
        if (dy > 0 && canScrollVertically(1)) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
        if (childScrollListener != null) {
            // Called for every pre-scroll with the raw dx and dy, whether or not this list took
            // it.
            childScrollListener.onChildScroll((NestedChildRecyclerView) target, dx, dy);
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Only backward scroll the child could not use moves this list: the child uses -10 of -40,
        // and the remaining -30 scrolls this list up by 30.
        if (dyUnconsumed < 0) {
            scrollBy(0, dyUnconsumed);
        }
    }
}
