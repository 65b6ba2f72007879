package com.elnoren.mobile.study.home.mainpage2.widget.nested;

import android.content.Context;
import android.util.AttributeSet;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * A list inside a NestedParentRecyclerView row; it hands the scroll it cannot take to the parent.
 */
public class NestedChildRecyclerView extends SwipeRecyclerView {
    public NestedChildRecyclerView(Context context) {
        super(context);
    }

    public NestedChildRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
