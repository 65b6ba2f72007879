/*
 * Drives the host's side of an online class under Robolectric against a stub server. Each test
 * signs in as the host, opens the class screen and waits until the RTC engine has joined the class
 * channel. It then works the member list, the settings page, the leave menu or the class chat, and
 * checks the result in the stub server's JSON data or in the chat client's state. setUp must run
 * first: it clears the static managers, starts the server, signs in and grants the media
 * permissions that open() relies on. tearDown leaves the channel, logs out of chat and stops the
 * server.
 */
package com.elnoren.mobile.conferencesw;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.widget.ConversationGroupHeader;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.lesson.onlinestatus.UserStatusManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online class run by its host (李四, 100002): the member list, removing members, the class chat, the web pages,
    ending the class. */
@RunWith(RobolectricTestRunner.class)
public class LessonHostTest {
    /**
     * Started fresh for each test; its data JSON is read and even edited directly by the tests, so
     * it acts as the server's live state.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Static instances survive from one test to the next in the same sandbox, so they are
        // cleared before each run and the next getInstance call builds new ones.
        LessonOnlineManager.instance = null;
        UserStatusManager.instance = null;
        server = StubServer.start();
        TestApp.signIn("13800000002", "study456");
        // Camera, microphone and storage are granted before any screen opens; LessonOnlineTest
        // shows that without them the class screen closes at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // out of the class's channels, which outlive a test
        LessonOnlineManager.getInstance(app).leaveChannel();
        EMClient.getInstance().logout(true);
        server.stop();
    }

    /**
     * Returns the live object for the first meeting in the stub data, so polling it sees the app's
     * server-side changes, such as the ended flag or the online list.
     */
    private JsonObject meeting() {
        return server.data.getAsJsonObject("lesson").getAsJsonArray("meetings").get(0).getAsJsonObject();
    }

    /**
     * The uuid names the meeting, channel the signalling and media channel, and classid the class
     * chat group. setup() runs the screen through create, start and resume, and the method only
     * returns once the engine reports class1001 as its current channel.
     */
    private LesssonOnlineActivitySw open() throws Exception {
        Intent intent = new Intent(app, LesssonOnlineActivitySw.class)
                .putExtra("uuid", "m-1001").putExtra("channel", "class1001").putExtra("classid", "3001");
        LesssonOnlineActivitySw activity = Robolectric.buildActivity(LesssonOnlineActivitySw.class, intent).setup().get();
        LessonOnlineManager manager = LessonOnlineManager.getInstance(activity);
        TestApp.waitFor(() -> manager.getRtcEngine() != null && "class1001".equals(manager.getRtcEngine().currentChannel()));
        return activity;
    }

    @Test
    public void membersAndSettingsPageOpenThenTheHostEndsTheClassOnTheServer() throws Exception {
        LesssonOnlineActivitySw activity = open();
        // Robolectric records started activities but does not launch them, so the member screen is
        // built by hand from the recorded intent.
        activity.findViewById(R.id.rl_member).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LessonMemberSwActivity members = Robolectric.buildActivity(LessonMemberSwActivity.class, intent).setup().get();
        ListView list = members.findViewById(R.id.lv_member);
        // Only the host is in the channel here, so the list holds one row, which is the host's
        // user id.
        TestApp.waitFor(() -> list.getCount() == 1 && "成员(1)".contentEquals(members.getTitle()));
        assertEquals("100002", list.getAdapter().getItem(0));

        // the class's settings page opens in the web viewer
        activity.findViewById(R.id.rl_setting).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), page.getComponent().getClassName());
        // The settings URL carries the meeting uuid from the intent as its query parameter.
        assertEquals("https://k.meeting.example/app/meetSet/index?uuid=m-1001", ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl());

        // 结束 in the host's leave menu ends the class on the server
        activity.findViewById(R.id.tv_right).performClick();
        // exitDialog is the host's leave menu opened by tv_right; the screen starts finishing at
        // once, while the server's ended flag is set later and has to be polled.
        activity.exitDialog.getContentView().findViewById(R.id.tv_end_meeting).performClick();
        assertTrue(activity.isFinishing());
        TestApp.waitFor(() -> meeting().get("ended").getAsBoolean());
    }

    @Test
    public void classChatOpensTheClassGroupThatTheServerMade() throws Exception {
        LesssonOnlineActivitySw activity = open();
        // The chat tap is held back until this static flag turns true.
        TestApp.waitFor(() -> LessonOnlineManager.screenRecordAllowed);

        activity.findViewById(R.id.rl_chat).performClick();
        // The chat screen is started asynchronously, so the test peeks until an intent is queued
        // before taking it with getNextStartedActivity.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseChatActivity.class.getName(), intent.getComponent().getClassName());
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
        TestApp.waitFor(() -> "高等数学1班".contentEquals(chat.getTitle()));
        ListView rows = chat.findViewById(R.id.lv_messages);
        // Position 0 of the message list is the group header view, which carries the course info
        // for class 3001 from the intent extras.
        ConversationGroupHeader header = (ConversationGroupHeader) rows.getAdapter().getView(0, null, rows);
        assertEquals("3001", header.courseInfo.getClassid());
        ((EditText) chat.findViewById(R.id.et_message)).setText("上课了");
        chat.findViewById(R.id.btn_send).performClick();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("chat-3001",
                EMConversation.EMConversationType.GroupChat, false);
        // Sending is checked in two places: the chat client's group conversation gains exactly one
        // message, and the list grows to its header views plus one row.
        TestApp.waitFor(() -> conversation.getAllMessages().size() == 1);
        TestApp.waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1);
    }

    /** 移出课堂 from the member list: with 同时移出班级群聊 ticked the member leaves the class chat too, without it stays. */
    @Test
    public void removedMemberLeavesTheClassChatOnlyWhenTheBoxIsTicked() throws Exception {
        LesssonOnlineActivitySw activity = open();
        // Both students share one heard list through their Peer listeners, so a message reaching
        // either one is seen by the test.
        List<String> heard = new ArrayList<>();
        List<RtmClient> students = new ArrayList<>();
        List<RtmChannel> channels = new ArrayList<>();
        for (String puid : new String[]{"100001", "100003"}) {
            RtmClient student = RtmClient.createInstance(app, "app-lesson", new LessonOnlineTest.Peer(heard));
            student.login("rtm-" + puid, puid, null);
            RtmChannel channel = student.createChannel("class1001", new LessonOnlineTest.Peer(heard));
            channel.join(null);
            // the student's join mark, as the student's app sends it
            meeting().getAsJsonArray("online").add(puid);
            students.add(student);
            channels.add(channel);
        }
        activity.findViewById(R.id.rl_member).performClick();
        LessonMemberSwActivity members = Robolectric.buildActivity(LessonMemberSwActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = members.findViewById(R.id.lv_member);
        // Three rows are the host plus the two students.
        TestApp.waitFor(() -> list.getCount() == 3);
        // Removes 100003 first with the box cleared, then 100001 with it ticked. Each round clicks
        // the matching row to raise the confirm dialog, sets the checkbox, confirms, and waits for
        // a kickPeer text to reach a student before clearing heard for the next round.
        for (String puid : new String[]{"100003", "100001"}) {
            for (int i = 0; i < list.getCount(); i++) {
                if (puid.equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(null, i, i);
                }
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) dialog.findViewById(R.id.cb)).setChecked("100001".equals(puid));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.waitFor(() -> heard.contains("kickPeer"));
            heard.clear();
        }
        // After both removals, only the student removed with the box ticked is gone from group
        // chat-3001.
        List<String> chat = EMClient.getInstance().groupManager().getGroup("chat-3001").getMembers();
        assertTrue(chat.contains("100003"));
        assertFalse(chat.contains("100001"));
        // The students' channels outlive the test, so each leaves and logs out here.
        for (int i = 0; i < students.size(); i++) {
            channels.get(i).leave(null);
            students.get(i).logout(null);
        }
    }
}
