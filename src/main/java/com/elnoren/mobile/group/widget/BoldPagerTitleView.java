/*
 * Switches a tab title between a bold and a regular typeface as the indicator selects and
 * deselects its page.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title in bold while its page is selected.
 */
public class BoldPagerTitleView extends SimplePagerTitleView {
    public BoldPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // The typeface changes only after the base class has run its own selection handling.
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}
