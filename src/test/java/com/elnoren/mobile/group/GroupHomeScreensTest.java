/*
 * Opens a group's home fragment (ResourceTopicListFragment) inside FragmentHostActivity against a
 * StubServer and drives the screens it opens. open signs in, hosts the fragment and waits for its
 * first topics. englishCorner reopens the page for a second account and group, replacing home.
 * menuItems opens the ⋯ popup and reads its entries. press, tap and find click views by their
 * shown text, and menu combines press with MyGroupsTest.next to return the screen that was
 * started. Each test checks both the screen's state and the stub's data, which it reads back
 * through the static server(...) helper built from ApiUrls.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;
import com.elnoren.mobile.group.branch.TopicUploadActivity;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.topic.TopicRecycleBinActivity;
import com.elnoren.mobile.group.topic.UsersTopicTabActivity;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupMissionActivity;
import com.elnoren.mobile.group.ui.GroupProfileEditorActivity;
import com.elnoren.mobile.group.ui.GroupResourceAddActivity;
import com.elnoren.mobile.group.ui.GroupResourceManageActivity;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicResouceSearchActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.ApiUrls;
import app.core.base.nav.ActivityNavigator;
import app.core.base.nav.FragmentHostActivity;
import app.core.group.ui.GroupResourceFragment;
import stubserver.StubServer;

import static com.elnoren.mobile.group.MyGroupsTest.confirm;
import static com.elnoren.mobile.group.MyGroupsTest.next;
import static com.elnoren.mobile.group.MyGroupsTest.server;
import static com.elnoren.mobile.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that a group's home page (ResourceTopicListFragment) opens from its menu, search bar and uploads. */
@RunWith(RobolectricTestRunner.class)
public class GroupHomeScreensTest {
    /**
     * Only started and stopped here; the server(...) calls in the tests are the statically
     * imported MyGroupsTest helper, not this field.
     */
    private StubServer server;
    /**
     * Reassigned on every open call, so after englishCorner it refers to group 3002's page.
     */
    private ResourceTopicListFragment home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        open("13800000001", "study123", "3001", 20);
    }

    /** Signs in and opens the group's home page, once it shows its first topics. */
    private void open(String account, String password, String groupId, int topics) throws Exception {
        TestApp.signIn(account, password);
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        // The bbs id is "bbs" plus the group id, which is why later URLs name "bbs3002" for group
        // 3002.
        args.putString("bbsId", "bbs" + groupId);
        // The host activity is told which fragment to create, and with what arguments, through the
        // ActivityNavigator extras; the fragment is then read back as the first one in its support
        // fragment manager.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(ActivityNavigator.EXTRA_FRAGMENT, ResourceTopicListFragment.class.getName()).putExtra(ActivityNavigator.EXTRA_ARGS, args);
        home = (ResourceTopicListFragment) Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get()
                .getSupportFragmentManager().getFragments().get(0);
        // Waits for an exact topic count, so a caller must pass the number of topics the stub
        // serves on the first page: 20 for 3001 and 1 for 3002.
        waitFor(() -> home.topicListFragment != null && home.topicListFragment.getListTopics().size() == topics);
    }

    /** 英语角 (a department group whose 文件 tab brings the managing items) as its owner, on that tab when files. */
    private void englishCorner(boolean files) throws Exception {
        // setUp has already opened group 3001, so this signs in again as another account and swaps
        // home for group 3002's page.
        open("13800000002", "study456", "3002", 1);
        if (files) {
            tap(home.getView(), "文件");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the item of the home page's "more" menu. */
    private <T extends Activity> T menu(String item, Class<T> screen) throws Exception {
        // The screen is taken from what the home page's activity started after the menu item was
        // clicked.
        press(item);
        return next(home.getActivity(), screen);
    }

    private void press(String item) throws Exception {
        List<String> items = menuItems();
        // The failure message lists the items actually shown, to tell a missing item apart from a
        // missing click.
        assertTrue(item + " in " + items, items.contains(item));
        // Relies on menuItems having just shown the popup, so the latest popup window is this
        // menu.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    /** Taps ⋯ on the home page and tells the items of the menu that it shows. */
    private List<String> menuItems() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click guard
        home.rightButton.performClick();
        // The second idle lets the popup show before its content view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> items = new ArrayList<>();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every child of the menu is cast to TextView, so a child of any other kind throws
            // ClassCastException.
            items.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return items;
    }

    /** Clicks the view under root that shows the text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // Fails with the text as its message when no view shows the text, or when performClick
        // reports that no click listener ran.
        assertTrue(text, view != null && view.performClick());
    }

    /** The view under root that shows the text, or null. */
    private static View find(View root, String text) {
        // Matches on exact text, searching depth first in child order; the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a leaf view that does not match ends
        // the search with null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View view = find(((ViewGroup) root).getChildAt(i), text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static int topicCount(String groupId) throws Exception {
        // Reads data.topic_Count from the stub's group info for the given group.
        return server(ApiUrls.groupInfoUrl(groupId, "", "", 0)).getAsJsonObject("data").get("topic_Count").getAsInt();
    }

    @Test
    public void theOwnersMenuOffersTheManagingItems() throws Exception {
        // Three different menus: group 3001's owner, group 3002's owner on the default tab, and
        // the same owner on the 文件 tab.
        assertEquals(Arrays.asList("小组管理", "批量编辑", "话题排序", "我的话题", "发通知", "转发小组"), menuItems());
        englishCorner(false);
        assertEquals(Arrays.asList("建文件夹", "批量编辑", "统计", "话题排序", "发通知", "转发小组"), menuItems());
        tap(home.getView(), "文件");
        assertEquals(Arrays.asList("小组管理", "话题管理", "活动管理", "资料管理", "删除原因", "发群聊", "转发小组"), menuItems());
    }

    @Test
    public void groupInfoShowsTheGroupAndOpensItsSettings() throws Exception {
        GroupInfoActivity info = menu(ResourceTopicListFragment.groupManageLabel, GroupInfoActivity.class);
        TestApp.waitFor(() -> info.bodyView.getText().length() > 0);
        assertEquals("高数学习小组", info.titleView.getText().toString());
        // The body lists members, topics and the invite code on separate lines; the 23 topics here
        // are the basis for the counts in the batch edit test.
        assertEquals("成员 3\n话题 23\n邀请码 58213", info.bodyView.getText().toString());
        info.findViewById(R.id.btn_group_submit).performClick();
        GroupProfileEditorActivity settings = next(info, GroupProfileEditorActivity.class);
        // 显示在小组广场 switched off and back: opened again, the settings show it off
        settings.findViewById(R.id.cbPublicSwitch).performClick();
        TestApp.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // once the settings have loaded the group again
        TestApp.waitFor(() -> settings.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        settings.onBackPressed();
        // Robolectric does not deliver activity results by itself, so the settings screen's result
        // is handed to the info screen by hand before it opens the settings again.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        info.findViewById(R.id.btn_group_submit).performClick();
        // The editor reopened with the returned data shows the public switch unchecked.
        assertFalse(((Checkable) next(info, GroupProfileEditorActivity.class).findViewById(R.id.cbPublicSwitch)).isChecked());
    }

    @Test
    public void sendGroupChatPostsTheGroupsChatAsATopic() throws Exception {
        englishCorner(true);
        press(ResourceTopicListFragment.sendGroupChatLabel);
        // Waits until any topic carries a chat-group attachment, then reads topic 0, so the new
        // chat topic is expected at the top of the list.
        waitFor(() -> home.topicListFragment.getListTopics().stream().anyMatch(topic -> topic.getAttachment() != null
                && topic.getAttachment().get(0).getAtt_chat_group() != null));
        AttChatGroup chat = home.topicListFragment.getListTopics().get(0).getAttachment().get(0).getAtt_chat_group();
        assertEquals("chat3002", chat.getGroupId());
        assertEquals("英语角", chat.getGroupName());
    }

    @Test
    public void topicSettingSwitchesTopicChecks() throws Exception {
        englishCorner(true);
        GroupTopicSettingActivity setting = menu(ResourceTopicListFragment.topicManageLabel, GroupTopicSettingActivity.class);
        TestApp.waitFor(() -> setting.listView.isItemChecked(0)); // 英语角's topics need a check
        setting.listView.performItemClick(null, 0, 0);
        TestApp.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toggle is checked on the stub: topicNeedCheck for 3002 must now be 0.
        assertEquals(0, server(ApiUrls.groupInfoUrl("3002", "", "", 0)).getAsJsonObject("data").get("topicNeedCheck").getAsInt());
    }

    @Test
    public void missionsListTheGroupsActivities() throws Exception {
        englishCorner(true);
        GroupMissionActivity missions = menu(ResourceTopicListFragment.activityManageLabel, GroupMissionActivity.class);
        TestApp.waitFor(() -> missions.listView.getAdapter() != null);
        // The list holds plain strings, so an item is compared directly with the mission's text.
        assertEquals("口语打卡（进行中）", missions.listView.getItemAtPosition(0));
        assertEquals(1, missions.listView.getCount());
    }

    @Test
    public void recycleBinPutsADeletedTopicBack() throws Exception {
        englishCorner(true);
        // Deletes topic t6001 with reason 重复 straight through the stub, so the bin opens with
        // exactly one topic in it.
        server(ApiUrls.deleteTopicUrl("", "bbs3002", "t6001", "重复"));
        TopicRecycleBinActivity bin = menu(home.getString(R.string.topic_delete_reason), TopicRecycleBinActivity.class);
        TestApp.waitFor(() -> bin.topics.size() == 1);
        bin.listView.performItemClick(null, 0, 0);
        TestApp.waitFor(bin.topics::isEmpty);
        // Putting the topic back leaves group 3002 with one topic again.
        assertEquals(1, topicCount("3002"));
    }

    @Test
    public void myTopicsListTheUsersTopics() throws Exception {
        UsersTopicTabActivity mine = menu(home.getString(R.string.personcenter_myTopic), UsersTopicTabActivity.class);
        TestApp.waitFor(() -> mine.topics.size() == 8);
        assertEquals("错题整理", mine.topics.get(0).getTitle());
    }

    @Test
    public void batchEditDeletesTheCheckedTopics() throws Exception {
        BatchEditTopicFolderActivity batch = menu(ResourceTopicListFragment.batchEditLabel, BatchEditTopicFolderActivity.class);
        assertEquals(20, batch.topics.size());
        // Position 1 checks the second of the 20 listed topics before the submit.
        batch.listView.performItemClick(null, 1, 1);
        batch.submit.performClick();
        TestApp.waitFor(batch::isFinishing);
        // The stub's count drops from 23 to 22, and the home list from 20 to 19, so the home page
        // drops the deleted topic without reloading.
        assertEquals(22, topicCount("3001"));
        assertEquals(19, home.topicListFragment.getListTopics().size());
    }

    @Test
    public void createFolderMakesAFolderThatTheHomeLists() throws Exception {
        englishCorner(false);
        TopicCreateFolderActivity create = menu(ResourceTopicListFragment.createFolderLabel, TopicCreateFolderActivity.class);
        create.titleView.setText("考试");
        create.submit.performClick();
        TestApp.waitFor(create::isFinishing);
        // The default of -1 would show that no folderType was returned; a folder is expected to
        // come back with 0.
        assertEquals(0, shadowOf(create).getResultIntent().getIntExtra("folderType", -1));
        assertEquals(1, server(ApiUrls.getTopicPageUrl("bbs3002", "", "", 0, "", 1, "", "", "0", 0, 0))
                .getAsJsonObject("data").getAsJsonArray("folder_list").size());
        // The create screen's result is handed to the home activity by hand, after which the home
        // list must show the new folder 考试.
        shadowOf(home.getActivity()).receiveResult(shadowOf(home.getActivity()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(create).getResultIntent());
        TestApp.waitFor(() -> find(home.topicListFragment.getView(), "考试") != null);
    }

    @Test
    public void searchFindsTopicsByTitle() throws Exception {
        home.getView().findViewById(R.id.searchBar).performClick();
        TopicSearchActivity search = next(home.getActivity(), TopicSearchActivity.class);
        search.input.setText("积分");
        search.submit.performClick();
        // Five of the stub's topics match 积分 by title.
        TestApp.waitFor(() -> search.topics.size() == 5);
    }

    @Test
    public void resourceManageDeletesAResource() throws Exception {
        englishCorner(true);
        GroupResourceManageActivity manage = menu(ResourceTopicListFragment.resourceManageLabel, GroupResourceManageActivity.class);
        TestApp.waitFor(() -> manage.resources.size() == 1);
        manage.listView.performItemClick(null, 0, 0);
        // MyGroupsTest.confirm accepts the dialog that the item click opens before the delete is
        // sent.
        confirm();
        TestApp.waitFor(manage.resources::isEmpty);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
    }

    @Test
    public void resourceSearchFindsResourcesByName() throws Exception {
        // The search bar opens it on a resource tab, with the tab's arguments.
        Bundle args = new Bundle();
        args.putString("groupId", "3001");
        // Built directly with an args extra instead of being opened through the search bar.
        TopicResouceSearchActivity search = Robolectric.buildActivity(TopicResouceSearchActivity.class,
                new Intent(home.getActivity(), TopicResouceSearchActivity.class).putExtra("args", args)).setup().get();
        search.input.setText("公式");
        search.submit.performClick();
        TestApp.waitFor(() -> search.resources.size() == 1);
    }

    @Test
    public void resourceTabAddsAResource() throws Exception {
        Bundle args = new Bundle();
        args.putString("groupId", "3001");
        GroupResourceFragment tab = GroupResourceFragment.newInstance(args);
        // commitNow adds the tab at once, so addResource can start its screen straight away.
        home.getChildFragmentManager().beginTransaction().add(tab, "resources").commitNow();
        tab.addResource();
        GroupResourceAddActivity add = next(home.getActivity(), GroupResourceAddActivity.class);
        add.titleView.setText("习题答案");
        add.contentView.setText("https://files.example/answers.pdf");
        add.submit.performClick();
        TestApp.waitFor(add::isFinishing);
        // The new resource is expected at index 1 of the group's resource list, after the one the
        // stub already had.
        assertEquals("习题答案", server(ApiUrls.getGroupResourceUrl(1, "3001", -1, 0)).getAsJsonObject("data")
                .getAsJsonArray("list").get(1).getAsJsonObject().get("cataName").getAsString());
    }

    @Test
    public void uploadSendsTheChosenFilesToTheGroup() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "极限".getBytes("UTF-8"));
        ArrayList<ImportFileInfo> files = new ArrayList<>();
        files.add(new ImportFileInfo(file.getPath()));
        // The screen takes the chosen files as an ArrayList of ImportFileInfo under selectFile,
        // and the target under bbsid.
        Intent intent = new Intent(home.getActivity(), TopicUploadActivity.class).putExtra("selectFile", files).putExtra("bbsid", "bbs3001");
        TopicUploadActivity upload = Robolectric.buildActivity(TopicUploadActivity.class, intent).setup().get();
        // The list shows each file by its file name, not its full path.
        assertEquals(file.getName(), upload.listView.getItemAtPosition(0));
        upload.submit.performClick();
        TestApp.waitFor(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // After the upload, group 3001 has two resources instead of one.
        assertEquals(2, server(ApiUrls.getGroupResourceUrl(1, "3001", -1, 0)).getAsJsonObject("data").getAsJsonArray("list").size());
    }
}
