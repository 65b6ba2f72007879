package home.mainpage;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.core.mobile.study.recent.holder.RecentRecordHolder;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2 (records tab) and B3 (activity feed) through the home tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTabTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AccountManager.getInstance().signOut();
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in, opens the main screen and returns its records tab. */
    private MainPageRecordFragment openRecordsTab() throws Exception {
        TestApp.signIn("13800000001", "study123");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MainPageHostFragment host = (MainPageHostFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainPageHostFragment.class.getName());
        TestApp.waitFor(() -> host.fragment != null && host.fragment.pagerAdapter != null
                && host.fragment.pagerAdapter.getCount() == 2);
        return (MainPageRecordFragment) host.fragment.pagerAdapter.getItem(0);
    }

    private static int position(MainPageRecordFragment records, String key) {
        for (int i = 0; i < records.adapter.getItemCount(); i++) {
            if (key.equals(records.adapter.getItem(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    private static RecentRecordHolder row(MainPageRecordFragment records, String key) {
        return (RecentRecordHolder) records.recyclerView.findViewHolderForAdapterPosition(position(records, key));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the row's swipe menu, taps its delete item and confirms the dialog. */
    private static void delete(MainPageRecordFragment records, String key) throws Exception {
        records.recyclerView.smoothOpenRightMenu(position(records, key));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(records, key).itemView.computeScroll(); // the menu's scroller moves on draw, which does not happen here
        ((View) findText(row(records, key).itemView, "删除").getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private String serverRecords() {
        return server.data.getAsJsonObject("recent").getAsJsonArray("100001").toString();
    }

    @Test
    public void serverRecordIsListedPinnedAndDeletedLocallyAndOnServer() throws Exception {
        MainPageRecordFragment records = openRecordsTab();
        TestApp.waitFor(() -> position(records, "app-notice") >= 0);
        int recentTitle = position(records, "-2");
        assertTrue(position(records, "course-501") < recentTitle && position(records, "app-notice") > recentTitle);

        row(records, "app-notice").actionIcon.performClick();
        // the pinned group ends with the common-use "more" button (-4)
        TestApp.waitFor(() -> position(records, "app-notice") >= 0 && position(records, "app-notice") < position(records, "-4"));
        assertEquals(1, records.adapter.getItem(position(records, "app-notice")).getTopSign());

        delete(records, "app-notice");
        TestApp.waitFor(() -> position(records, "-2") >= 0 && position(records, "app-notice") > position(records, "-2"));
        TestApp.waitFor(() -> !serverRecords().contains("app-notice"));

        delete(records, "app-notice");
        TestApp.waitFor(() -> position(records, "app-notice") < 0);
        assertTrue(serverRecords().contains("course-501"));
    }

    @Test
    public void feedShowsTheFirstPageAndLoadMoreAppendsTheNext() throws Exception {
        MainPageRecordFragment records = openRecordsTab();
        TestApp.waitFor(() -> records.activeView.pagerAdapter.getCurrentFragment() != null
                && records.activeView.pagerAdapter.getCurrentFragment().adapter != null
                && records.activeView.pagerAdapter.getCurrentFragment().adapter.getItemCount() == 20);
        MainPageActiveListFragment feed = records.activeView.pagerAdapter.getCurrentFragment();
        assertFalse(feed.viewModel.isLastPage());

        RecyclerView list = feed.getNestedRecyclerView();
        // scrolling to the end asks for the next page; the scroll is repeated until the page has come
        TestApp.waitFor(() -> {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return feed.adapter.getItemCount() == 24;
        });
        assertTrue(feed.viewModel.isLastPage());
    }
}
