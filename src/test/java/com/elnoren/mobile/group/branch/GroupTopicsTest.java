/*
 * Robolectric tests of TopicRootListFragment and ResourceTopicListFragment, opened directly in
 * FragmentHostActivity against a StubServer started for each test. Each test signs in as the
 * account whose role it checks: paging and picking topics, the group home and pinning a topic, a
 * non-member's view of a hidden group, and who may pin or delete. serverGroup and serverPinned
 * read the server's current data over HttpClient2 so the tests can build arguments and check
 * changes.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.base.net.http.HttpClient2;
import app.config.ApiUrls;
import app.core.base.nav.ActivityNavigator;
import app.core.base.nav.FragmentHostActivity;
import app.core.group.data.GroupListManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupTopicsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // No sign-in here; each test signs in itself, since the tests need different accounts.
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the fragment in the fragment host, as ActivityNavigator does, and returns it. */
    private static <T extends Fragment> T open(Class<T> type, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(ActivityNavigator.EXTRA_FRAGMENT, type.getName()).putExtra(ActivityNavigator.EXTRA_ARGS, args);
        // The controller is not kept; tests reach the activity through the fragment's
        // getActivity().
        ActivityController<FragmentHostActivity> controller = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        return type.cast(controller.get().getSupportFragmentManager().getFragments().get(0));
    }

    private static Group serverGroup(String id) throws Exception {
        JsonObject reply = new Gson().fromJson(HttpClient2.get(ApiUrls.groupInfoUrl(id, "", "", 0)), JsonObject.class);
        return new Gson().fromJson(reply.get("data"), Group.class);
    }

    private static JsonObject serverPinned(String bbsid) throws Exception {
        // Reply for the group's pinned list; the test counts its data.list entries.
        return new Gson().fromJson(HttpClient2.get(ApiUrls.getTopicListUrl(bbsid, "", "", 720, 0, 0, "", "0")), JsonObject.class);
    }

    private static Bundle pickArgs(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        // The choice flag puts the list into pick mode, where tapping rows checks topics and a
        // confirm button returns them.
        args.putBoolean("group_choiceModel", true);
        return args;
    }

    @Test
    public void topicsListPageByPageAndPickedTopicsAreReturned() throws Exception {
        TestApp.signIn("13800000001", "study123");
        List<Topic> picked = new ArrayList<>();
        // The confirmed topics arrive through GroupListManager's shared callback; the lambda
        // collects them in picked.
        GroupListManager.getInstance().setCallback((fixed, topics, folders, groups) -> picked.addAll(topics));
        TopicRootListFragment fragment = open(TopicRootListFragment.class, pickArgs(serverGroup("3001")));

        TestApp.waitFor(() -> fragment.getListTopics().size() == 20);
        assertEquals(2, fragment.folders.size());
        assertEquals("期末重点", fragment.getListTopics().get(0).getTitle());

        RecyclerView list = fragment.recyclerView;
        // Scrolling to the last row makes the list load its next page, 20 to 23 topics.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestApp.waitFor(() -> fragment.getListTopics().size() == 23);

        // Row 0 is the header; rows 1-2 the folders, then the topics.
        list.scrollToPosition(3);
        TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        // Rows 3 and 4 are the first two topics; tapping each checks it, and the confirm button
        // shows the count of checked topics.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("确定(2)", fragment.rightButton.getText().toString());
        fragment.rightButton.performClick();

        // Confirming hands both topics to the callback, then finishes with RESULT_OK.
        assertEquals(2, picked.size());
        assertTrue(fragment.getActivity().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fragment.getActivity()).getResultCode());
    }

    @Test
    public void groupHomeShowsTheGroupAndItsTopicsAndTopsATopicOnTheServer() throws Exception {
        TestApp.signIn("13800000001", "study123");
        Bundle args = new Bundle();
        // The home page takes the group and board ids and loads the group itself.
        args.putString("groupId", "3001");
        args.putString("bbsId", "bbs3001");
        ResourceTopicListFragment home = open(ResourceTopicListFragment.class, args);

        TestApp.waitFor(() -> home.topicListFragment != null);
        TestApp.waitFor(() -> home.topicListFragment.getListTopics().size() == 20);
        assertEquals("高数学习小组", home.groupNameView.getText().toString());
        assertEquals("成员 3", home.memberCountView.getText().toString());
        // The topics field holds the pinned topics: one at first, two after pinning below.
        assertEquals(1, home.topicListFragment.topics.size());

        TopicRootListFragment topics = home.topicListFragment;
        RecyclerView list = topics.recyclerView;
        // Header, the pinned topic, two folders, then the first page: "错题整理" is at row 5.
        list.scrollToPosition(5);
        TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(5) != null);
        View row = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("错题整理", ((TextView) row.findViewById(R.id.tv_topic_title)).getText().toString());
        // The long click opens the popup whose 置顶 item pins the topic.
        row.performLongClick();
        click(topics.popupWindow.getContentView(), "置顶");

        TestApp.waitFor(() -> topics.topics.size() == 2);
        // The server's pinned list must now hold two topics too.
        assertEquals(2, serverPinned("bbs3001").getAsJsonObject("data").getAsJsonArray("list").size());
    }

    @Test
    public void aGroupThatHidesItsTopicsFromNonMembersOffersAReload() throws Exception {
        TestApp.signIn("13800000003", "study789");
        TopicRootListFragment fragment = open(TopicRootListFragment.class, pickArgs(serverGroup("3002")));

        // For a non-member of group 3002 the list shows its reload view, a toast and no topics.
        TestApp.waitFor(() -> fragment.reloadView.getVisibility() == View.VISIBLE);
        assertEquals("你还不是小组成员", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.getListTopics().isEmpty());
    }

    @Test
    public void onlyTheOwnerMayTopAndAuthorOrOwnerMayDelete() throws Exception {
        TestApp.signIn("13800000002", "study456");
        TopicRootListFragment fragment = open(TopicRootListFragment.class, pickArgs(serverGroup("3001")));
        TestApp.waitFor(() -> fragment.getListTopics().size() == 20);
        // Index 0 is the signed-in user's own topic; index 1 is another user's.
        Topic others = fragment.getListTopics().get(1);
        Topic own = fragment.getListTopics().get(0);
        assertEquals("期末重点", own.getTitle());

        // A thread-safe list, as waitFor reads it while the callbacks add to it.
        List<String> replies = new java.util.concurrent.CopyOnWriteArrayList<>();
        lib.app.mobile.circle.manager.TopicEventHub.RequestCallback callback = new lib.app.mobile.circle.manager.TopicEventHub.RequestCallback() {
            public void onStart(Topic topic) { }

            public void onComplete(Topic topic, com.fanzhou.loader.Result result) {
                // Each reply is the status followed by the message, e.g. status 0 with a refusal
                // message gives 0只有管理员可以操作.
                replies.add(result.getStatus() + result.getMessage());
            }
        };
        lib.app.mobile.circle.manager.TopicEventHub hub = lib.app.mobile.circle.manager.TopicEventHub.getInstance();
        // Each request waits for its reply before the next starts, so the replies' order matches
        // the calls: top refused, deleting another's topic refused, deleting one's own accepted.
        hub.requestTop(fragment.getActivity(), others, callback);
        TestApp.waitFor(() -> replies.size() == 1);
        hub.requestDelete(fragment.getActivity(), fragment.group, others, "", callback);
        TestApp.waitFor(() -> replies.size() == 2);
        hub.requestDelete(fragment.getActivity(), fragment.group, own, "", callback);
        TestApp.waitFor(() -> replies.size() == 3);
        assertEquals("0只有管理员可以操作", replies.get(0));
        assertEquals("0没有权限删除该话题", replies.get(1));
        assertEquals("1删除成功", replies.get(2));
    }

    /** Like TestApp.waitFor, with the main looper's clock moving on (the lists load after short delays). */
    private static void click(View root, String text) {
        // Depth-first search that clicks every TextView whose text equals the given text exactly,
        // without stopping at the first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
