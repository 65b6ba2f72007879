/*
 * Robolectric tests that walk from the main tab's Me page through the signed-in user's group list
 * into a group's home page, against a StubServer that is started before each test and stopped
 * after it. openFirstGroup drives that walk and returns the home fragment once its first page of
 * topics has loaded. The other helpers (next, nextFragment, server) build the screen an activity
 * just started, and query or change the server's data; TopicListScreensTest reuses them. The tests
 * then check the home header, a topic created from the home page, and leaving the group from its
 * settings.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.GroupProfileEditorActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.base.net.http.HttpClient2;
import app.core.base.nav.FragmentHostActivity;
import app.mine.MineFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so data changed by one test, such as a left group or a new
        // topic, does not carry over into the next.
        server = StubServer.start();
        TestApp.signIn("13800000002", "study456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue and returns null if
        // nothing was started, so a missing start fails here with a NullPointerException. The
        // class-name check makes a wrong target screen fail before it is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the fragment screen that the given activity started last, and returns its fragment. */
    static <T extends Fragment> T nextFragment(Activity from, Class<T> type) {
        FragmentHostActivity host = next(from, FragmentHostActivity.class);
        // Index 0 is taken to be the fragment that the host was asked to show.
        return type.cast(host.getSupportFragmentManager().getFragments().get(0));
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A reply of the server stand-in to a GET as the signed-in user. */
    static JsonObject server(String url) throws Exception {
        // Used both to read server state for assertions and, in other tests, to change it before a
        // screen opens.
        return new Gson().fromJson(HttpClient2.get(url), JsonObject.class);
    }

    /** Me tab → 小组 → the first of my groups: its home page, once its topics are shown. */
    static ResourceTopicListFragment openFirstGroup() throws Exception {
        return openFirstGroup(null);
    }

    /**
     * list is an optional one-slot out array: when it is non-null, slot 0 receives the group
     * list's controller so that the caller can drive its lifecycle later.
     */
    static ResourceTopicListFragment openFirstGroup(ActivityController<?>[] list) throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.tabHost.setCurrentTabByTag(MineFragment.class.getName());
        // Without running the pending transactions, the tab's fragment would not be added yet and
        // findFragmentByTag would return null.
        main.getSupportFragmentManager().executePendingTransactions();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
        mine.groupCard.performClick();
        // The group card's intent is reused so the group list activity gets the extras the app
        // gave it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<HomeGroupContainerActivity> controller = Robolectric.buildActivity(HomeGroupContainerActivity.class, intent).setup();
        HomeGroupContainerActivity groups = controller.get();
        if (list != null) {
            list[0] = controller;
        }
        // Loading is asynchronous; the list is ready only when its adapter is set and holds this
        // account's two groups.
        TestApp.waitFor(() -> groups.listView.getAdapter() != null && groups.listView.getAdapter().getCount() == 2);
        assertEquals("高数学习小组", groups.listView.getAdapter().getItem(0));
        assertEquals("英语角", groups.listView.getAdapter().getItem(1));

        // Taps row 0 without a row view; the id argument is unused by the assertions.
        groups.listView.performItemClick(null, 0, 0);
        FragmentHostActivity host = next(groups, FragmentHostActivity.class);
        ResourceTopicListFragment home = (ResourceTopicListFragment) host.getSupportFragmentManager().getFragments().get(0);
        // topicListFragment is created later than the home fragment, so it is checked for null
        // first; 20 rows is the first page, while the group has 23 topics, as the header asserts.
        TestApp.waitFor(() -> home.topicListFragment != null && home.topicListFragment.getListTopics().size() == 20);
        return home;
    }

    @Test
    public void myGroupsOpensAGroupsHomeWithItsTopicCount() throws Exception {
        ResourceTopicListFragment home = openFirstGroup();
        assertEquals("高数学习小组", home.groupNameView.getText().toString());
        // The header shows the group's total of 23 even though only 20 topics are loaded.
        assertEquals("话题 23", home.topicCountView.getText().toString());
    }

    @Test
    public void aTopicCreatedFromTheGroupHomeIsListed() throws Exception {
        ResourceTopicListFragment home = openFirstGroup();
        // rightButton2 opens the topic editor.
        home.rightButton2.performClick();
        CreateTopicActivityNew create = next(home.getActivity(), CreateTopicActivityNew.class);
        create.titleView.setText("新的话题");
        create.findViewById(com.elnoren.mobile.R.id.btn_group_submit).performClick();
        // Submitting posts the topic and then finishes the editor, so finishing marks the post as
        // done.
        TestApp.waitFor(create::isFinishing);

        // Robolectric does not pass results between separately built activities, so the editor's
        // result code and intent are handed to the home activity with the request that started the
        // editor; the home page then reloads and shows the new topic first.
        shadowOf(home.getActivity()).receiveResult(shadowOf(home.getActivity()).getNextStartedActivityForResult().intent,
                shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        TestApp.waitFor(() -> "新的话题".equals(home.topicListFragment.getListTopics().get(0).getTitle()));
    }

    @Test
    public void groupSettingsQuitLeavesTheGroup() throws Exception {
        // One-slot array that openFirstGroup fills with the group list's controller.
        ActivityController<?>[] list = new ActivityController<?>[1];
        ResourceTopicListFragment home = openFirstGroup(list);
        home.getView().findViewById(com.elnoren.mobile.R.id.group_profile).performClick();
        GroupProfileEditorActivity settings = next(home.getActivity(), GroupProfileEditorActivity.class);
        settings.findViewById(com.elnoren.mobile.R.id.btnQuit).performClick();
        TestApp.waitFor(settings::isFinishing);
        shadowOf(home.getActivity()).receiveResult(shadowOf(home.getActivity()).getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Quitting from settings is expected to close the group's home page too.
        assertTrue(home.getActivity().isFinishing());

        // Back on my groups, the group is no longer listed.
        list[0].pause().resume();
        HomeGroupContainerActivity groups = (HomeGroupContainerActivity) list[0].get();
        TestApp.waitFor(() -> groups.listView.getAdapter().getCount() == 1);
        assertEquals("英语角", groups.listView.getAdapter().getItem(0));
    }
}
