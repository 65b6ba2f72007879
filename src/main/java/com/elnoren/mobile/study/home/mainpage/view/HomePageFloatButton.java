package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A round button that floats over the home page, such as its to-top button.
 */
public class HomePageFloatButton extends AppCompatImageView {
    public HomePageFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
