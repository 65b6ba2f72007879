package com.elnoren.mobile.downloadcenter.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {
    @Test
    public void screensHostTheirListWithTheIntentExtrasAndTheEditorClosesOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadCenterActivity.class).putExtra("from", "mine");
        DownloadCenterActivity center = Robolectric.buildActivity(DownloadCenterActivity.class, intent).setup().get();
        assertEquals("mine", center.fragment.getArguments().getString("from"));
        assertTrue(center.fragment.isAdded());

        DownloadCenterEditorActivity editor = Robolectric.buildActivity(DownloadCenterEditorActivity.class).setup().get();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aLeftSwipeOpensTheRowAndReportsIt() {
        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        SwipeLeftDeleteItem row = new SwipeLeftDeleteItem(activity);
        row.addView(new View(activity), new FrameLayout.LayoutParams(80, 60));
        row.addView(new View(activity), new FrameLayout.LayoutParams(300, 60));
        row.onFinishInflate();
        activity.setContentView(row, new FrameLayout.LayoutParams(300, 60));
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 300, 60);
        StringBuilder events = new StringBuilder();
        row.setOnSwipeListener(new SwipeLeftDeleteItem.OnSwipeListener() {
            public void onOpened(SwipeLeftDeleteItem item) { events.append("opened "); }
            public void onClosed(SwipeLeftDeleteItem item) { events.append("closed "); }
            public void onSwipeFromClosed(SwipeLeftDeleteItem item) { events.append("swiping "); }
            public void onSwipeFromOpened(SwipeLeftDeleteItem item) { events.append("swiping-back "); }
        });
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 30, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 15, 30, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 30, 0));
        assertEquals("swiping opened ", events.toString());
        assertTrue(row.isOpen());
        assertEquals(220, row.contentView.getLeft());
    }
}
