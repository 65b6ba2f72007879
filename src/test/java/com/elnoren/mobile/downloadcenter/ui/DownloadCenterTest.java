/*
 * Exercises the download center under Robolectric with two one-byte video files that setUp writes
 * into the app's video folder. One test deletes a file from the list by opening a row's swipe
 * menu. Another works the editor screen, whose back press first clears a choice and only then
 * closes. A third feeds raw touch events to a hand-built SwipeLeftDeleteItem and checks the
 * listener events and the final offset.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.file.AppDirectories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The download center lists the app's downloads; a row swiped left and the editor's choice delete them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The files written into this folder are what both the list screen and the editor screen
        // show.
        File folder = AppDirectories.externalFilesSubdirectory(context, AppDirectories.VIDEO_FOLDER).getDirectory();
        // Files.write returns the path, kept as a File so the tests can compare list items with it
        // and check exists().
        first = Files.write(new File(folder, "obj1.mp4").toPath(), new byte[]{1}).toFile();
        second = Files.write(new File(folder, "obj2.mp4").toPath(), new byte[]{2}).toFile();
    }

    @Test
    public void listsTheDownloadsAndARowSwipedLeftDeletesItsDownload() {
        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        ListView list = activity.fragment.listView;
        // Both files written in setUp are listed.
        assertEquals(2, list.getCount());

        SwipeLeftDeleteItem row = (SwipeLeftDeleteItem) list.getChildAt(0);
        // Opens the row to expose its delete button before clicking it.
        row.open(false);
        row.findViewById(R.id.tv_download_delete).performClick();

        assertEquals(1, list.getCount());
        assertEquals(second, list.getItemAtPosition(0));
        // The file is removed from disk, not just from the list.
        assertFalse(first.exists());
    }

    @Test
    public void editorTakesBackToClearItsChoiceAndDeletesTheChosen() {
        DownloadCenterEditorActivity activity = Robolectric.buildActivity(DownloadCenterEditorActivity.class).setup().get();
        ListView list = activity.fragment.listView;
        // Position 1 is chosen; the first back press only clears that choice and leaves the screen
        // open.
        list.performItemClick(null, 1, 1);
        activity.onBackPressed();
        assertEquals(0, list.getCheckedItemCount());
        assertFalse(activity.isFinishing());

        list.performItemClick(null, 1, 1);
        // Choosing position 1 again and deleting removes only the second file; the first stays on
        // disk.
        activity.findViewById(R.id.btn_download_delete).performClick();
        assertEquals(1, list.getCount());
        assertFalse(second.exists());
        assertTrue(first.exists());
        activity.onBackPressed();
        // With nothing chosen, back now closes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLeftSwipeOpensTheRowAndReportsIt() {
        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        // The row is built by hand: an 80-pixel child and a 300-pixel child. onFinishInflate is
        // called directly because nothing is inflated from XML, then the row is measured and laid
        // out at 300 by 60.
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
        // Down at x 250, ten moves of 15 px each reach x 100, and up at x 100: a 150-pixel drag to
        // the left over 110 ms.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 30, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 15, 30, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 30, 0));
        // One swiping event as the drag leaves the closed state, then opened on release.
        assertEquals("swiping opened ", events.toString());
        assertTrue(row.isOpen());
        // 220 is the 300-pixel row width minus the 80-pixel width of the first child.
        assertEquals(220, row.contentView.getLeft());
    }
}
