package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A search box that opens the search when clicked; it shows its hint text.
 */
public class SearchBar extends TextView {
    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchText(String text) {
        setHint(text);
    }
}
