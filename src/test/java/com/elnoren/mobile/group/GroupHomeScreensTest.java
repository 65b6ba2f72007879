package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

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
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that a group's home page (ResourceTopicListFragment) opens from its menu, search bar and uploads. */
@RunWith(RobolectricTestRunner.class)
public class GroupHomeScreensTest {
    private StubServer server;
    private ResourceTopicListFragment home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        Bundle args = new Bundle();
        args.putString("groupId", "3001");
        args.putString("bbsId", "bbs3001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(ActivityNavigator.EXTRA_FRAGMENT, ResourceTopicListFragment.class.getName()).putExtra(ActivityNavigator.EXTRA_ARGS, args);
        home = (ResourceTopicListFragment) Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get()
                .getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> home.topicListFragment != null && home.topicListFragment.getListTopics().size() == 20);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the item of the home page's "more" menu. */
    private <T extends Activity> T menu(String item, Class<T> screen) throws Exception {
        press(item);
        return next(home.getActivity(), screen);
    }

    private void press(String item) throws Exception {
        Method action = ResourceTopicListFragment.class.getDeclaredMethod("handleMenuAction", String.class);
        action.setAccessible(true);
        action.invoke(home, item);
    }

    private static int topicCount() throws Exception {
        return server(ApiUrls.groupInfoUrl("3001", "", "", 0)).getAsJsonObject("data").get("topic_Count").getAsInt();
    }

    @Test
    public void groupInfoShowsTheGroupAndOpensItsSettings() throws Exception {
        GroupInfoActivity info = menu(ResourceTopicListFragment.groupManageLabel, GroupInfoActivity.class);
        TestApp.waitFor(() -> info.bodyView.getText().length() > 0);
        assertEquals("高数学习小组", info.titleView.getText().toString());
        assertEquals("成员 3\n话题 23\n邀请码 58213", info.bodyView.getText().toString());
        info.findViewById(R.id.btn_group_submit).performClick();
        next(info, GroupProfileEditorActivity.class);
    }

    @Test
    public void sendGroupChatPostsTheGroupsChatAsATopic() throws Exception {
        press(ResourceTopicListFragment.sendGroupChatLabel);
        waitFor(() -> home.topicListFragment.getListTopics().stream().anyMatch(topic -> topic.getAttachment() != null
                && topic.getAttachment().get(0).getAtt_chat_group() != null));
        AttChatGroup chat = home.topicListFragment.getListTopics().get(0).getAttachment().get(0).getAtt_chat_group();
        assertEquals("chat3001", chat.getGroupId());
        assertEquals("高数学习小组", chat.getGroupName());
    }

    @Test
    public void topicSettingSwitchesTopicChecks() throws Exception {
        GroupTopicSettingActivity setting = menu(ResourceTopicListFragment.topicManageLabel, GroupTopicSettingActivity.class);
        setting.listView.performItemClick(null, 0, 0);
        TestApp.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server(ApiUrls.groupInfoUrl("3001", "", "", 0)).getAsJsonObject("data").get("topicNeedCheck").getAsInt());
    }

    @Test
    public void missionsListTheGroupsActivities() throws Exception {
        GroupMissionActivity missions = menu(ResourceTopicListFragment.activityManageLabel, GroupMissionActivity.class);
        TestApp.waitFor(() -> missions.listView.getAdapter() != null);
        assertEquals("期中复习签到（进行中）", missions.listView.getItemAtPosition(0));
        assertEquals(2, missions.listView.getCount());
    }

    @Test
    public void recycleBinPutsADeletedTopicBack() throws Exception {
        server(ApiUrls.deleteTopicUrl("", "bbs3001", "t5002", "重复"));
        TopicRecycleBinActivity bin = menu(home.getString(R.string.topic_delete_reason), TopicRecycleBinActivity.class);
        TestApp.waitFor(() -> bin.topics.size() == 1);
        bin.listView.performItemClick(null, 0, 0);
        TestApp.waitFor(bin.topics::isEmpty);
        assertEquals(23, topicCount());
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
        batch.listView.performItemClick(null, 1, 1);
        batch.submit.performClick();
        TestApp.waitFor(batch::isFinishing);
        assertEquals(22, topicCount());
        assertEquals(19, home.topicListFragment.getListTopics().size());
    }

    @Test
    public void createFolderMakesAFolder() throws Exception {
        TopicCreateFolderActivity create = menu(ResourceTopicListFragment.createFolderLabel, TopicCreateFolderActivity.class);
        create.titleView.setText("考试");
        create.submit.performClick();
        TestApp.waitFor(create::isFinishing);
        assertEquals(0, shadowOf(create).getResultIntent().getIntExtra("folderType", -1));
        assertEquals(3, server(ApiUrls.getTopicPageUrl("bbs3001", "", "", 0, "", 1, "", "", "0", 0, 0))
                .getAsJsonObject("data").getAsJsonArray("folder_list").size());
    }

    @Test
    public void searchFindsTopicsByTitle() throws Exception {
        home.getView().findViewById(R.id.searchBar).performClick();
        TopicSearchActivity search = next(home.getActivity(), TopicSearchActivity.class);
        search.input.setText("积分");
        search.submit.performClick();
        TestApp.waitFor(() -> search.topics.size() == 5);
    }

    @Test
    public void resourceManageDeletesAResource() throws Exception {
        GroupResourceManageActivity manage = menu(ResourceTopicListFragment.resourceManageLabel, GroupResourceManageActivity.class);
        TestApp.waitFor(() -> manage.resources.size() == 1);
        manage.listView.performItemClick(null, 0, 0);
        confirm();
        TestApp.waitFor(manage.resources::isEmpty);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
    }

    @Test
    public void resourceSearchFindsResourcesByName() throws Exception {
        // The search bar opens it on a resource tab, with the tab's arguments.
        Bundle args = new Bundle();
        args.putString("groupId", "3001");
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
        home.getChildFragmentManager().beginTransaction().add(tab, "resources").commitNow();
        tab.addResource();
        GroupResourceAddActivity add = next(home.getActivity(), GroupResourceAddActivity.class);
        add.titleView.setText("习题答案");
        add.contentView.setText("https://files.example/answers.pdf");
        add.submit.performClick();
        TestApp.waitFor(add::isFinishing);
        assertEquals("习题答案", server(ApiUrls.getGroupResourceUrl(1, "3001", -1, 0)).getAsJsonObject("data")
                .getAsJsonArray("list").get(1).getAsJsonObject().get("cataName").getAsString());
    }

    @Test
    public void uploadSendsTheChosenFilesToTheGroup() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "极限".getBytes("UTF-8"));
        ArrayList<ImportFileInfo> files = new ArrayList<>();
        files.add(new ImportFileInfo(file.getPath()));
        Intent intent = new Intent(home.getActivity(), TopicUploadActivity.class).putExtra("selectFile", files).putExtra("bbsid", "bbs3001");
        TopicUploadActivity upload = Robolectric.buildActivity(TopicUploadActivity.class, intent).setup().get();
        assertEquals(file.getName(), upload.listView.getItemAtPosition(0));
        upload.submit.performClick();
        TestApp.waitFor(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals(2, server(ApiUrls.getGroupResourceUrl(1, "3001", -1, 0)).getAsJsonObject("data").getAsJsonArray("list").size());
    }
}
