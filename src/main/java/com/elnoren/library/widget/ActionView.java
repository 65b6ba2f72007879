/*
 * An AppCompatImageView built from layout XML, with setActionIcon as a named shortcut for
 * setImageResource.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An icon action of a toolbar.
 */
public class ActionView extends AppCompatImageView {
    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionIcon(int resId) {
        setImageResource(resId);
    }
}
