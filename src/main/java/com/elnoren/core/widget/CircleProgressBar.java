/*
 * A ProgressBar subclass that adds no behaviour; its one constructor passes the layout attributes
 * straight to ProgressBar.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's round (indeterminate) progress indicator.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
