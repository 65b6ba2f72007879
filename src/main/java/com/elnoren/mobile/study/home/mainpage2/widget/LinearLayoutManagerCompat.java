/*
 * Lets callers ask whether an adapter position lies in the range that is currently laid out on
 * screen, using the visible-item lookups of LinearLayoutManager.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that tells whether a position is on screen.
 */
public class LinearLayoutManagerCompat extends LinearLayoutManager {
    public LinearLayoutManagerCompat(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public boolean isPositionVisible(int position) {
        int first = findFirstVisibleItemPosition();
        // Both ends count, so with first 3 and last 7, positions 3 to 7 are true. First is -1 when
        // nothing is laid out, which makes every position false.
        return first != -1 && position >= first && position <= findLastVisibleItemPosition();
    }
}
