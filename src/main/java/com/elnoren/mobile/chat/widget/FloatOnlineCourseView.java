package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The floating button shown over other apps while the online class runs in the background; a click brings
 * the class back.
 */
public class FloatOnlineCourseView extends TextView {
    public FloatOnlineCourseView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.course_online_operating);
        setBackgroundResource(R.drawable.bg_float_online_course);
    }
}
