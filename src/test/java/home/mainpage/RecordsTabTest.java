/*
 * Drives the records list and the activity feed under the home tab against a stub server; tests
 * read the server's JSON state back through serverRecords. openRecordsTab signs in and keeps the
 * main screen's controller in main, so later steps can pause and resume the screen or read what it
 * started. Rows are looked up by record key, and negative keys mark the recent-section title (-2)
 * and the common-use "more" button (-4), so ordering checks compare a row's position with those
 * markers. Helpers also delete a row through its swipe menu, scroll down to the feed and build
 * whichever screen the main screen last started.
 */
package home.mainpage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment;
import com.elnoren.mobile.study.home.record.CommonUseRecordActivity;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.core.mobile.study.home.mainpage.active.adapter.ActiveListAdapter;
import app.core.mobile.study.recent.holder.RecentRecordHolder;
import app.home.api.events.RecordRefreshEvent;
import app.recent.ResourceSyncManager;
import app.resource.db.RecentRecordDao;
import mainpage.tabs.RecentRecordAdapter;
import mainpage.tabs.holder.DividerViewHolder;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The records tab and the activity feed through the home tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTabTest {
    private StubServer server;
    /**
     * Set by openRecordsTab and used later to pause and resume the screen and to read the intents
     * it started.
     */
    private ActivityController<MainTabActivity> main;
    /**
     * Counts refresh events received while this test is registered. The sync test expects exactly
     * one.
     */
    private int refreshes;

    @Subscribe
    public void onRefresh(RecordRefreshEvent event) {
        refreshes++;
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AccountManager.getInstance().signOut();
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        // Registration happens midway through only one test, so unregistering here after every
        // test is what removes it.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /** Signs in, opens the main screen and returns its records tab. */
    private MainPageRecordFragment openRecordsTab() throws Exception {
        TestApp.signIn("13800000001", "study123");
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = main.get();
        MainPageHostFragment host = (MainPageHostFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainPageHostFragment.class.getName());
        TestApp.waitFor(() -> host.fragment != null && host.fragment.pagerAdapter != null
                && host.fragment.pagerAdapter.getCount() == 2);
        return (MainPageRecordFragment) host.fragment.pagerAdapter.getItem(0);
    }

    /**
     * Scans the adapter linearly for the key. It returns -1 when the key is absent, so "position <
     * 0" is how tests check that a row is gone.
     */
    private static int position(MainPageRecordFragment records, String key) {
        for (int i = 0; i < records.adapter.getItemCount(); i++) {
            if (key.equals(records.adapter.getItem(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    private static RecentRecordHolder row(MainPageRecordFragment records, String key) {
        // The holder is null while the row is unbound or the key is missing, so callers first wait
        // for the key to show up.
        return (RecentRecordHolder) records.recyclerView.findViewHolderForAdapterPosition(position(records, key));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. contentEquals
     * compares the view's CharSequence, which may be styled, against plain text.
     */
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
        // Idling for a second lets the menu's open animation finish before its items are looked
        // up.
        records.recyclerView.smoothOpenRightMenu(position(records, key));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(records, key).itemView.computeScroll(); // the menu's scroller moves on draw, which does not happen here
        ((View) findText(row(records, key).itemView, "删除").getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after confirming lets the delete and the list refresh run, and the extra 200 ms
        // lets delayed posts run as well.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Scrolls the records down to the activity feed below them; returns its shown list once its first page has come. */
    private static MainPageActiveListFragment feed(MainPageRecordFragment records) throws Exception {
        // The feed sits below the records and only attaches and loads once it has been scrolled
        // into view, so the scroll is repeated on each poll. A count of 20 marks the first page.
        TestApp.waitFor(() -> {
            records.recyclerView.scrollToPosition(records.recyclerView.getAdapter().getItemCount() - 1);
            MainPageActiveListFragment feed = records.activeView.pagerAdapter.getCurrentFragment();
            return records.activeView.isAttachedToWindow() && feed != null && feed.adapter != null
                    && feed.adapter.getItemCount() == 20;
        });
        return records.activeView.pagerAdapter.getCurrentFragment();
    }

    private String serverRecords() {
        // The user's recent-record array, stored under 100001 in the stub server's live data, is
        // returned as a JSON string. Tests check presence and order by substring search on it.
        return server.data.getAsJsonObject("recent").getAsJsonArray("100001").toString();
    }

    @Test
    public void serverRecordIsListedPinnedAndDeletedLocallyAndOnServer() throws Exception {
        MainPageRecordFragment records = openRecordsTab();
        TestApp.waitFor(() -> position(records, "app-notice") >= 0);
        // The record named app-notice comes after the recent title and course-501 comes before it,
        // so the course starts in common use and the notice in recent.
        int recentTitle = position(records, "-2");
        assertTrue(position(records, "course-501") < recentTitle && position(records, "app-notice") > recentTitle);

        // Tapping the action icon pins the notice. It moves above the -4 button and its top sign
        // becomes 1.
        row(records, "app-notice").actionIcon.performClick();
        // the pinned group ends with the common-use "more" button (-4)
        TestApp.waitFor(() -> position(records, "app-notice") >= 0 && position(records, "app-notice") < position(records, "-4"));
        assertEquals(1, records.adapter.getItem(position(records, "app-notice")).getTopSign());

        // The first delete takes the pinned notice off the server, and locally it falls back below
        // the recent title. The second delete removes it from the list, while course-501 stays on
        // the server.
        delete(records, "app-notice");
        TestApp.waitFor(() -> position(records, "-2") >= 0 && position(records, "app-notice") > position(records, "-2"));
        TestApp.waitFor(() -> !serverRecords().contains("app-notice"));

        delete(records, "app-notice");
        TestApp.waitFor(() -> position(records, "app-notice") < 0);
        assertTrue(serverRecords().contains("course-501"));
    }

    @Test
    public void feedShowsTheFirstPageAndLoadMoreAppendsTheNext() throws Exception {
        MainPageActiveListFragment feed = feed(openRecordsTab());
        // After the first page of 20 the view model still reports that more pages exist.
        assertFalse(feed.viewModel.isLastPage());

        RecyclerView list = feed.getNestedRecyclerView();
        // scrolling to the end asks for the next page; the scroll is repeated until the page has come
        TestApp.waitFor(() -> {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The first 20 items plus a second page of 4 give 24, after which the view model
            // reports the last page.
            return feed.adapter.getItemCount() == 24;
        });
        assertTrue(feed.viewModel.isLastPage());
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) throws Exception {
        // Waits until the row is laid out and bound, because the holder is null before that.
        TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Starts the screen that the main screen was last asked to start. */
    private <T extends Activity> T started(Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each call builds the next screen only
        // once. The class name check fails first if some other screen was started.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void feedAddButtonPutsTheItemInCommonUseHereAndOnTheServer() throws Exception {
        MainPageRecordFragment records = openRecordsTab();
        MainPageActiveListFragment feed = feed(records);
        ActiveListAdapter.ActiveHolder first = (ActiveListAdapter.ActiveHolder) holderAt(feed.getNestedRecyclerView(), 0);
        assertEquals("小组2", first.titleView.getText().toString());

        // Adding the first feed item puts group2 above the -4 button and on the server, and takes
        // it out of the feed, so 20 items become 19.
        first.addView.performClick();
        TestApp.waitFor(() -> position(records, "group2") >= 0 && position(records, "group2") < position(records, "-4"));
        TestApp.waitFor(() -> serverRecords().contains("group2"));
        assertEquals(19, feed.adapter.getItemCount());
    }

    @Test
    public void moreScreensListTheRecordsAndActOnThem() throws Exception {
        MainPageRecordFragment records = openRecordsTab();
        TestApp.waitFor(() -> position(records, "app-notice") >= 0);
        ((DividerViewHolder) holderAt(records.recyclerView, position(records, "-2"))).rightLayout.performClick();
        // The recent title's right layout opens the recent screen, which holds only app-notice.
        RecentRecordActivity recent = started(RecentRecordActivity.class);
        TestApp.waitFor(() -> recent.adapter.getItemCount() == 1);
        assertEquals("app-notice", recent.adapter.getItem(0).getKey());
        // its add icon puts the record in common use: it leaves the recent ones
        ((RecentRecordHolder) holderAt(recent.recyclerView, 0)).actionIcon.performClick();
        // Adding from the recent screen empties it, and the server's first entry then carries
        // topsign 1.
        TestApp.waitFor(() -> recent.adapter.getItemCount() == 0);
        TestApp.waitFor(() -> server.data.getAsJsonObject("recent").getAsJsonArray("100001").get(0).getAsJsonObject()
                .get("topsign").getAsInt() == 1);

        ((RecentRecordAdapter.ButtonViewHolder) holderAt(records.recyclerView, position(records, "-4"))).icon.performClick();
        // The -4 button opens the common-use screen, with two entries and app-notice first.
        CommonUseRecordActivity common = started(CommonUseRecordActivity.class);
        TestApp.waitFor(() -> common.adapter.getItemCount() == 2);
        assertEquals("app-notice", common.adapter.getItem(0).getKey());
        // a course's class opens its class chat
        holderAt(common.recyclerView, 1).itemView.performClick();
        // Tapping the course class row starts the chat whose conversation id is chat501.
        assertEquals("chat501", shadowOf(common).getNextStartedActivity().getStringExtra("conversationId"));
    }

    @Test
    public void sortScreenReordersTheCommonUseRecordsAndASyncKeepsTheOrder() throws Exception {
        MainPageRecordFragment records = openRecordsTab();
        TestApp.waitFor(() -> position(records, "app-notice") >= 0);
        // The notice is pinned first, so it sits above course-501 and the sort screen has two rows
        // to reorder.
        row(records, "app-notice").actionIcon.performClick();
        TestApp.waitFor(() -> position(records, "app-notice") >= 0 && position(records, "app-notice") < position(records, "course-501"));

        // A long click opens the sort screen. Moving row 0 onto row 1 swaps them, and the
        // toolbar's right action saves the order and finishes the screen.
        records.longClickListener.onItemLongClick(row(records, "course-501").itemView, position(records, "course-501"));
        RecordManagerActivity manager = started(RecordManagerActivity.class);
        TestApp.waitFor(() -> manager.adapter.getItemCount() == 2);
        manager.moveListener.onItemMove(holderAt(manager.recyclerView, 0), holderAt(manager.recyclerView, 1));
        ((CToolbar) manager.findViewById(R.id.toolbar)).getRightAction().performClick();
        TestApp.waitFor(manager::isFinishing);

        // Pausing and resuming the main screen makes the records reload with course-501 first,
        // both locally and on the server.
        main.pause().resume();
        TestApp.waitFor(() -> position(records, "app-notice") >= 0 && position(records, "course-501") < position(records, "app-notice"));
        TestApp.waitFor(() -> serverRecords().indexOf("course-501") < serverRecords().indexOf("app-notice"));

        // a sync uploads the rows and stores the server's list in their place
        EventBus.getDefault().register(this);
        // The sync posts one refresh event, after which the stored app records keep the order
        // course-501, then app-notice.
        ResourceSyncManager.getInstance().sync(records.getContext());
        TestApp.waitFor(() -> refreshes == 1);
        List<ResourceLog> stored = RecentRecordDao.getInstance(records.getContext()).queryAppRecords("100001", -1);
        assertEquals("course-501", stored.get(0).getKey());
        assertEquals("app-notice", stored.get(1).getKey());
    }
}
