package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The online class's pager: a tap on a page goes to the listener, and paging is off while someone else's
 * screen share fills the first page.
 */
public class MeetViewPager extends ViewPager {
    public interface ViewTouchListener {
        /** A tap; true when the pager should not page for it. */
        boolean onTap();

        boolean isOtherSharing();
    }

    private ViewTouchListener listener;
    private final GestureDetector detector;

    public MeetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onTap();
            }
        });
    }

    public void setViewTouchListener(ViewTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        if (listener != null && listener.isOtherSharing() && getCurrentItem() == 0) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && listener.isOtherSharing() && getCurrentItem() == 0) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
