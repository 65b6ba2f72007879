/*
 * Opens a group's settings screen (GroupProfileEditorActivity) as the group's owner, clicks one
 * row and acts on the screen or fragment that opens. The settings helper parses the group from the
 * stub's group info, so the editor starts from the server's current data; it queries the stub and
 * must run after setUp has started it. Activities opened by a row are taken with MyGroupsTest.next
 * and fragments with nextFragment. Each test ends by reading the stub's data back through the
 * static server(...) helper, either directly or through group and count.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.ui.CommunityModuleSetupActivity;
import com.elnoren.mobile.group.ui.GroupNameEditActivity;
import com.elnoren.mobile.group.ui.GroupProfileEditorActivity;
import com.elnoren.mobile.group.ui.GroupSpeaksSettingActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;
import app.main.core.group.ui.DeleteReasonSettingFragment;
import app.main.core.group.ui.GroupSpeakersActivityRouteTarget;
import app.main.core.group.ui.GroupTagManageFragment;
import app.main.core.group.ui.RemindSettingFragment;
import stubserver.StubServer;

import static com.elnoren.mobile.group.MyGroupsTest.confirm;
import static com.elnoren.mobile.group.MyGroupsTest.next;
import static com.elnoren.mobile.group.MyGroupsTest.nextFragment;
import static com.elnoren.mobile.group.MyGroupsTest.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens that a group's settings (GroupProfileEditorActivity) open, each from its row. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsScreensTest {
    /**
     * Only started and stopped here; the server(...) calls go to the statically imported
     * MyGroupsTest helper.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in as the owner of the group and opens its settings with the group as the server has it. */
    private static GroupProfileEditorActivity settings(String account, String password, String groupId) throws Exception {
        TestApp.signIn(account, password);
        // The info response's data object is mapped onto Group with Gson and passed as the group
        // extra.
        Group group = new Gson().fromJson(server(ApiUrls.groupInfoUrl(groupId, "", "", 0)).get("data"), Group.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileEditorActivity.class).putExtra("group", group);
        return Robolectric.buildActivity(GroupProfileEditorActivity.class, intent).setup().get();
    }

    private static JsonObject group(String groupId) throws Exception {
        return server(ApiUrls.groupInfoUrl(groupId, "", "", 0)).getAsJsonObject("data");
    }

    private static int count(String path, String groupId) throws Exception {
        // Appends circleId as a query parameter to the group API path and counts the entries of
        // the returned data array.
        return server(ApiUrls.groupApiUrl(path) + "?circleId=" + groupId).getAsJsonArray("data").size();
    }

    @Test
    public void nameEditRenamesTheGroup() throws Exception {
        GroupProfileEditorActivity editor = settings("13800000001", "study123", "3001");
        editor.findViewById(R.id.rlName).performClick();
        GroupNameEditActivity edit = next(editor, GroupNameEditActivity.class);
        assertEquals("高数学习小组", edit.titleView.getText().toString());
        edit.titleView.setText("高数小组");
        edit.submit.performClick();
        TestApp.waitFor(edit::isFinishing);
        // The rename comes back as a parcelable group inside the data bundle of the result intent.
        assertEquals("高数小组", ((Group) shadowOf(edit).getResultIntent().getBundleExtra("data").getParcelable("group")).getName());
        assertEquals("高数小组", group("3001").get("name").getAsString());
    }

    @Test
    public void noticeEditorPostsTheNoticeToTheGroup() throws Exception {
        GroupProfileEditorActivity editor = settings("13800000001", "study123", "3001");
        editor.findViewById(R.id.rlGroupChating_notify).performClick();
        CreateNoticeEditorActivity notice = next(editor, CreateNoticeEditorActivity.class);
        notice.titleView.setText("周五停课");
        notice.submit.performClick();
        TestApp.waitFor(notice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        // Group 3001's topic count goes from 23 to 24, so the notice is stored as a topic.
        assertEquals(24, group("3001").get("topic_Count").getAsInt());
    }

    @Test
    public void checkListLetsAWaitingTopicIn() throws Exception {
        // The first account posts a topic into group 3002, and then settings signs in as 3002's
        // owner, who finds that topic waiting in the check list.
        TestApp.signIn("13800000001", "study123");
        // The title is URI-encoded because it is put straight into the query string.
        server(ApiUrls.addTopicUrl() + "?bbsid=bbs3002&title=" + android.net.Uri.encode("求助"));
        GroupProfileEditorActivity editor = settings("13800000002", "study456", "3002");
        editor.findViewById(R.id.rlTopicCheck).performClick();
        TopicCheckListActivity check = next(editor, TopicCheckListActivity.class);
        TestApp.waitFor(() -> check.topics.size() == 1);
        check.listView.performItemClick(null, 0, 0);
        confirm();
        TestApp.waitFor(check.topics::isEmpty);
        // Letting the topic in raises group 3002's topic count from 1 to 2.
        assertEquals(2, group("3002").get("topic_Count").getAsInt());
    }

    @Test
    public void tagManageAddsALabel() throws Exception {
        GroupProfileEditorActivity editor = settings("13800000001", "study123", "3001");
        editor.findViewById(R.id.rl_group_tag_manage).performClick();
        GroupTagManageFragment tags = nextFragment(editor, GroupTagManageFragment.class);
        // The stub starts with two labels, so a third one shows that the add went through.
        TestApp.waitFor(() -> tags.names.size() == 2);
        tags.input.setText("作业");
        tags.submit.performClick();
        TestApp.waitFor(() -> tags.names.size() == 3);
        assertEquals(3, count("getLabels", "3001"));
    }

    @Test
    public void deleteReasonSettingDeletesAReason() throws Exception {
        GroupProfileEditorActivity editor = settings("13800000002", "study456", "3002");
        editor.findViewById(R.id.rlCheckTopic_delete_cause).performClick();
        DeleteReasonSettingFragment reasons = nextFragment(editor, DeleteReasonSettingFragment.class);
        TestApp.waitFor(() -> reasons.names.size() == 1);
        reasons.listView.performItemClick(null, 0, 0);
        confirm();
        TestApp.waitFor(reasons.names::isEmpty);
        assertEquals(0, count("getDelReasons", "3002"));
    }

    @Test
    public void remindSettingSwitchesTheCheckReminder() throws Exception {
        GroupProfileEditorActivity editor = settings("13800000002", "study456", "3002");
        editor.findViewById(R.id.rl_Remindset).performClick();
        RemindSettingFragment remind = nextFragment(editor, RemindSettingFragment.class);
        // The reminder is on at first (item 0 is checked); one click turns it off, which the stub
        // records as checkRemind 0.
        TestApp.waitFor(() -> remind.listView.isItemChecked(0));
        remind.listView.performItemClick(null, 0, 0);
        TestApp.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, group("3002").get("checkRemind").getAsInt());
    }

    @Test
    public void speaksSettingMutesAMember() throws Exception {
        GroupProfileEditorActivity editor = settings("13800000001", "study123", "3001");
        editor.findViewById(R.id.rl_speakers_set).performClick();
        GroupSpeaksSettingActivity speaks = next(editor, GroupSpeaksSettingActivity.class);
        TestApp.waitFor(() -> speaks.listView.getAdapter() != null && speaks.listView.getCount() == 3);
        // The list shows member names as strings; the member muted here, 李四 at index 1, is the
        // same entry checked in the members data.
        assertEquals("李四", speaks.listView.getItemAtPosition(1));
        speaks.listView.performItemClick(null, 1, 1);
        TestApp.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server(ApiUrls.groupApiUrl("getMembers") + "?circleId=3001").getAsJsonArray("data")
                .get(1).getAsJsonObject().get("muted").getAsInt());
    }

    @Test
    public void transferHandsTheGroupToAnotherMember() throws Exception {
        GroupProfileEditorActivity editor = settings("13800000001", "study123", "3001");
        editor.findViewById(R.id.rlGroup_zr).performClick();
        GroupSpeakersActivityRouteTarget members = nextFragment(editor, GroupSpeakersActivityRouteTarget.class);
        // Waits for the adapter and exactly two members before choosing the first one as the new
        // owner.
        TestApp.waitFor(() -> members.listView.getAdapter() != null && members.listView.getCount() == 2);
        members.listView.performItemClick(null, 0, 0);
        confirm();
        TestApp.waitFor(() -> members.getActivity().isFinishing());
        // The group info is read as the signed-in former owner, whose groupAuth.dismiss must now
        // be 0.
        assertEquals(0, group("3001").getAsJsonObject("groupAuth").get("dismiss").getAsInt());
    }

    @Test
    public void moduleSetupHidesAModule() throws Exception {
        GroupProfileEditorActivity editor = settings("13800000002", "study456", "3002");
        // The module setup row is visible for group 3002's owner.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_moduleSetup).getVisibility());
        editor.findViewById(R.id.rl_moduleSetup).performClick();
        CommunityModuleSetupActivity modules = next(editor, CommunityModuleSetupActivity.class);
        TestApp.waitFor(() -> modules.listView.isItemChecked(1));
        modules.listView.performItemClick(null, 1, 1);
        TestApp.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unchecking module 1 is stored on the stub as show 0 for the second entry of getModules.
        assertEquals(0, server(ApiUrls.groupApiUrl("getModules") + "?circleId=3002").getAsJsonArray("data")
                .get(1).getAsJsonObject().get("show").getAsInt());
    }
}
