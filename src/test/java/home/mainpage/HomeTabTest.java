/*
 * Drives the main screen's home tab under Robolectric, with a stub server supplying accounts, tab
 * config and unit pages. Each test signs in with its own account through openHome, which builds
 * MainTabActivity and waits until the host fragment's inner home fragment has a two-page pager.
 * The tests then reach into fragment fields to press buttons, switch tabs and read what the unit
 * web view last loaded or evaluated. This object joins the default EventBus only in the test that
 * listens for the to-top event, and tearDown unregisters it and stops the server after every test.
 */
package home.mainpage;

import com.elnoren.mobile.TestApp;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.client.mobile.main.event.MainTabChangeEvent;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;

import app.core.mobile.study.home.mainpage.unit.UnitSelectFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private StubServer server;
    /**
     * Holds each to-top event that onToTop receives while this test is registered on the bus.
     */
    private final List<MainToTopClickEvent> toTopEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Signing out and resetting the fast-click guard stop one test's session and last-click
        // time from leaking into the next.
        AccountManager.getInstance().signOut();
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        // This unregister runs after every test, including those that never registered.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onToTop(MainToTopClickEvent event) {
        toTopEvents.add(event);
    }


    /** Signs in, opens the main screen and waits for the home tab's pages from the server's config. */
    private MainPageFragment openHome(MainTabActivity[] activity, String account, String password) throws Exception {
        TestApp.signIn(account, password);
        // The one-element array hands the built activity back to the caller alongside the returned
        // fragment.
        activity[0] = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MainPageHostFragment host = (MainPageHostFragment) activity[0].getSupportFragmentManager()
                .findFragmentByTag(MainPageHostFragment.class.getName());
        // A count of exactly two means the server's tab config has arrived and been applied,
        // giving the recent and unit pages.
        TestApp.waitFor(() -> host.fragment != null && host.fragment.pagerAdapter != null
                && host.fragment.pagerAdapter.getCount() == 2);
        return host.fragment;
    }

    private MainPageUnitFragment showUnitTab(MainPageFragment home) throws Exception {
        // Selecting page 1 makes the pager create the unit fragment. Its web fragment and view
        // appear later, so they are waited for before the fragment is returned.
        home.viewPager.setCurrentItem(1);
        MainPageUnitFragment unit = (MainPageUnitFragment) home.pagerAdapter.getItem(1);
        TestApp.waitFor(() -> unit.webAppFragment != null && unit.webAppFragment.getView() != null);
        return unit;
    }

    @Test
    public void homeTabShowsTheServersTabsAndItsButtonsWork() throws Exception {
        MainTabActivity[] activity = new MainTabActivity[1];
        MainPageFragment home = openHome(activity, "13800000001", "study123");
        assertEquals("最近", home.pagerAdapter.getPageTitle(0));
        assertEquals("单位首页", home.pagerAdapter.getPageTitle(1));
        assertEquals(View.VISIBLE, home.tabLayout.getVisibility());
        assertEquals("单位首页", home.tabLayout.getTabAt(1).getText());

        // The search header is clicked only after the recommend ads have loaded, and the started
        // search screen must carry the search URL with its fid parameter.
        TestApp.waitFor(() -> home.viewModel.getRecommendAds() != null);
        home.header.findViewById(R.id.tv_header_search).performClick();
        Intent search = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(MainWebSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("https://m.search.example/mobile/searchbox?fid=2001",
                search.<WebViewerParams>getParcelableExtra("webViewerParams").getUrl());

        // The clock moves on a second before each button press so the fast-click guard, reset in
        // setUp, does not swallow taps made at the same instant.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        home.writeNoteButton.performClick();
        // The note screen starts asynchronously, so the test peeks until an intent exists before
        // consuming it.
        TestApp.waitFor(() -> shadowOf(activity[0]).peekNextStartedActivity() != null);
        assertEquals("com.elnoren.mobile.note.ui.CreateNoteActivity",
                shadowOf(activity[0]).getNextStartedActivity().getComponent().getClassName());

        // Registering only now means the to-top click below is the only event counted. Exactly one
        // must arrive, marked as coming from Record.
        EventBus.getDefault().register(this);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        home.toTopButton.performClick();
        assertEquals(1, toTopEvents.size());
        assertEquals(MainToTopClickEvent.From.Record, toTopEvents.get(0).from);
    }

    @Test
    public void unitTabLoadsTheActiveInviteCodesPageAndHearsTheMainTabIndex() throws Exception {
        MainPageUnitFragment unit = showUnitTab(openHome(new MainTabActivity[1], "13800000001", "study123"));
        WebView webView = (WebView) unit.webAppFragment.getView();
        // The unit page is loaded with the unit code of this account's active invite code as its
        // dwcode parameter.
        assertEquals("https://unit.example/home?dwcode=310001", shadowOf(webView).getLastLoadedUrl());

        // A main tab change to index 2 must reach the page as a JavaScript event carrying that
        // index in its detail.
        EventBus.getDefault().post(new MainTabChangeEvent(2));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"CLIENT_MAIN_TAB_INDEX_CHANGED\", {detail: {\"index\":2}}"));
    }

    @Test
    public void unitTabSkipsTheCompanyCode000000() throws Exception {
        // The second account's codes include 000000, which is passed over, so its page loads with
        // the next code, 310003.
        MainPageUnitFragment unit = showUnitTab(openHome(new MainTabActivity[1], "13800000002", "study456"));
        assertEquals("https://unit.example/home?dwcode=310003",
                shadowOf((WebView) unit.webAppFragment.getView()).getLastLoadedUrl());
    }

    @Test
    public void goingBackToTheHomeTabShowsTheSameHomePageWithItsRecordsAndFeed() throws Exception {
        MainTabActivity[] activity = new MainTabActivity[1];
        MainPageFragment home = openHome(activity, "13800000001", "study123");
        MainPageRecordFragment records = (MainPageRecordFragment) home.pagerAdapter.getItem(0);
        // Three activity pages show that the feed under the records is ready before the tabs are
        // switched.
        TestApp.waitFor(() -> records.activeView.pagerAdapter.getCount() == 3);

        // Leaving for tab 2 and coming back must reuse the same home fragment. The host keeps one
        // child, the original instance is visible, and records and feed fill again.
        activity[0].tabHost.setCurrentTab(2);
        activity[0].tabHost.setCurrentTab(0);
        MainPageHostFragment host = (MainPageHostFragment) activity[0].getSupportFragmentManager()
                .findFragmentByTag(MainPageHostFragment.class.getName());
        assertEquals(1, host.getChildFragmentManager().getFragments().size());
        assertTrue(home.isVisible());
        TestApp.waitFor(() -> records.activeView.pagerAdapter.getCount() == 3 && records.adapter.getItemCount() > 0);
    }

    @Test
    public void reselectingHomeOpensTheUnitPickerAndThePickedUnitsPageShows() throws Exception {
        MainTabActivity[] activity = new MainTabActivity[1];
        MainPageFragment home = openHome(activity, "13800000001", "study123");
        showUnitTab(home);
        // The activity's getInsetsModel result is used here as the home host fragment whose child
        // back stack is checked.
        MainPageHostFragment host = (MainPageHostFragment) activity[0].getInsetsModel();
        // Choosing the home tab while it is already current pushes the unit picker, which raises
        // the back stack to 2. Back pops it without finishing the activity.
        activity[0].tabHost.setCurrentTab(0);
        host.getChildFragmentManager().executePendingTransactions();
        assertEquals(2, host.getChildFragmentManager().getBackStackEntryCount());
        activity[0].onBackPressed();
        assertEquals(1, host.getChildFragmentManager().getBackStackEntryCount());
        assertFalse(activity[0].isFinishing());

        // A second reselection opens the picker again. It lists two units with UNIT1 checked, and
        // tapping row 0 closes it, after which the unit tab loads code 310002.
        activity[0].tabHost.setCurrentTab(0);
        host.getChildFragmentManager().executePendingTransactions();
        UnitSelectFragment picker = (UnitSelectFragment) host.getChildFragmentManager()
                .findFragmentByTag(UnitSelectFragment.class.getName());
        TestApp.waitFor(() -> picker.adapter.getCount() == 2);
        assertEquals("UNIT1", picker.adapter.getItem(picker.listView.getCheckedItemPosition()));
        picker.listView.performItemClick(null, 0, 0);
        TestApp.waitFor(() -> !picker.isAdded());
        MainPageUnitFragment unit = showUnitTab(home);
        assertEquals("https://unit.example/home?dwcode=310002", shadowOf((WebView) unit.webAppFragment.getView()).getLastLoadedUrl());
    }
}
