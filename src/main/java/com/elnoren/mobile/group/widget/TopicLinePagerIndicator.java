package com.elnoren.mobile.group.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * The line under the selected tab of an extended group.
 */
public class TopicLinePagerIndicator extends LinePagerIndicator {
    public TopicLinePagerIndicator(Context context) {
        super(context);
    }
}
