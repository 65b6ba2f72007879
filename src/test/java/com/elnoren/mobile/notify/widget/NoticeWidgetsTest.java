/*
 * Tests the notice widgets, each hosted in a DownloadCenterActivity used only as context and
 * fragment manager. NoticeBodySecondItem shows praisers and the edit tip, passes clicks to its
 * listener and opens the praise-user screen. The praise-user screen fills its list from the stub
 * server, for one notice or for my notices. NoticeFloatingWindowView counts a small movement as a
 * click and a downward swipe as a dismissal. praisers builds the started screen from its intent
 * and returns the names it lists.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.mobile.notice.window.FloatingWindowManager;
import app.mine.MyInfoNavigator;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeWidgetsTest {
    @Test
    public void headerShowsPraiseAndEditTipAndReportsClicks() {
        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        NoticeBodySecondItem item = new NoticeBodySecondItem(activity);
        List<String> clicks = new ArrayList<>();
        item.setNoticeBodyListener(new ViewNoticeBody.NoticeBodyListener() {
            public void onReplyOrderClick() { clicks.add("order"); }
            public void onLoadAllClick() { clicks.add("all"); }
        });
        // Gson parses leniently here, accepting unquoted names and single quotes.
        item.setData(new Gson().fromJson("{id:7,updateText:'已编辑',praise_count:5,praise_users:[{puid:1,uname:'甲'},"
                + "{puid:2,uname:'乙'},{puid:3,uname:'丙'},{puid:4,uname:'丁'},{puid:5,uname:'戊'}]}", NoticeInfo.class));
        // Five praisers are given but only the first three names are shown, joined and followed by
        // a space; the count text carries the total of 5.
        assertEquals("甲、乙、丙 ", item.praiseUsersText.getText().toString());
        assertEquals("等 5 人觉得很赞", item.praiseCountText.getText().toString());
        assertEquals(View.VISIBLE, item.editTip.getVisibility());
        item.replyOrderButton.performClick();
        item.loadAllView.performClick();
        // The listener receives the two clicks in the order they happened.
        assertEquals("[order, all]", clicks.toString());
        item.praiseUserLayout.performClick();
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.notify.ui.NoticePraiseUserActivity", users.getComponent().getClassName());
        // The praise-user screen receives the notice id as the int extra "noticeId".
        assertEquals(7, users.getIntExtra("noticeId", 0));

        // Null data hides both the praise panel and the edit tip instead of failing.
        item.setData(null);
        assertEquals(View.GONE, item.praisePanel.getVisibility());
        assertEquals(View.GONE, item.editTip.getVisibility());
    }

    @Test
    public void praiseListsShowWhoPraisedTheNoticeOrMyNotices() throws Exception {
        StubServer server = StubServer.start();
        try {
            TestApp.signIn("13800000001", "study123");
            DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
            NoticeBodySecondItem item = new NoticeBodySecondItem(activity);
            item.setData(new Gson().fromJson("{id:7,praise_count:1,praise_users:[{puid:100003,uname:'王五'}]}", NoticeInfo.class));
            item.praiseUserLayout.performClick();
            // The names come from the server's record of notice 7, not from the praise_users list
            // given to the item.
            assertEquals("[王五]", praisers(shadowOf(activity).getNextStartedActivity()));

            Fragment mine = new Fragment();
            // commitNow attaches the fragment at once, so openPraiseList can start a screen from
            // it on the next line.
            activity.getSupportFragmentManager().beginTransaction().add(mine, "mine").commitNow();
            MyInfoNavigator.openPraiseList(mine);
            // My-notices praisers come back from the server as two names, in the server's order.
            assertEquals("[王五, 李四]", praisers(shadowOf(activity).getNextStartedActivity()));
        } finally {
            server.stop();
        }
    }

    private static String praisers(Intent intent) throws Exception {
        NoticePraiseUserActivity screen = Robolectric.buildActivity(NoticePraiseUserActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_praise_user);
        // The adapter fills only after the server answers, so the count is polled until it is
        // non-zero.
        TestApp.waitFor(() -> list.getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add((String) list.getItemAtPosition(i));
        }
        // The names in list order, formatted as "[a, b]" for a one-line comparison.
        return names.toString();
    }

    @Test
    public void floatingWindowShowsTheNoticeAndATapCountsAsAClick() {
        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        NoticeFloatingWindowView window = new NoticeFloatingWindowView(activity);
        window.setContent("张三", "明天交作业");
        assertEquals("明天交作业", window.contentText.getText().toString());
        List<View> clicked = new ArrayList<>();
        window.setOnClickListener(clicked::add);
        long t = SystemClock.uptimeMillis();
        // Down at (100, 50), a move of 2 by 1 pixels, then up: a movement this small still counts
        // as one click.
        window.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        window.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 102, 51, 0));
        window.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 102, 51, 0));
        assertEquals(1, clicked.size());
        // a downward swipe is no click: it takes the floating window off the screen
        FloatingWindowManager.getInstance(activity).show(window, new WindowManager.LayoutParams());
        // show posts its work to the main looper; idling runs it so the window is attached.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(window.isAttachedToWindow());
        window.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // A 40-pixel move straight down: no click is added, and after the looper idles the window
        // is detached.
        window.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 90, 0));
        window.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 90, 0));
        assertEquals(1, clicked.size());
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(window.isAttachedToWindow());
    }
}
