/*
 * Runs the chat screens end to end under Robolectric, against a StubServer and the IM client's
 * local message store. Setup starts the server, clears the contact and loader singletons and the
 * fast-click state, logs the IM client out, and signs in the first user; teardown destroys any
 * chat activity opened through the controller and stops the server. Helpers open a
 * ChattingActivity, read its message rows below any header, and build received text messages. The
 * tests cover plain and group conversations, header actions, attachments, sending media, records
 * the user may not see, and attachment prefetch; several then sign in the second user to check
 * what the other side sees.
 */
package app.media.upload;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.widget.ConversationGroupHeader;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.core.mobile.chat.ChatAdapter;
import app.core.mobile.message.ChatNavigator;
import app.core.mobile.chat.helper.AttachmentCache;
import app.core.mobile.chat.ChatMessageItem;
import app.core.mobile.chat.helper.ChatMessageUtils;
import app.core.module.chat.span.SmileImageSpan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import contact.sync.ContactManager;
import contacts.loader.ContactLoader;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;
    private ActivityController<ChattingActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ContactManager.resetInstance();
        ContactLoader.clearInstance();
        TestApp.resetFastClick();
        // Logging out with the flag set drops the IM session left by an earlier test, so the
        // sign-in below starts a new one.
        EMClient.getInstance().logout(true);
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    /**
     * The controller is stored in the field so that tearDown can destroy the activity.
     */
    private ChattingActivity open(String conversationId, boolean group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("conversationId", conversationId).putExtra("isGroup", group);
        controller = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        return controller.get();
    }

    /** The rows' texts (or with from, "sender: text"), below a group's header. */
    static List<String> rows(ChattingActivity activity, boolean from) {
        ListView list = activity.findViewById(R.id.lv_messages);
        List<String> rows = new ArrayList<>();
        // Reading starts after the list's header views, so a group header is never read as a
        // message row.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so its text
            // reflects the adapter's current data even if the list has not been laid out.
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
            // When from is set, the sender view's text is joined to the content with a colon and a
            // space, which matches strings such as the ones the group tests wait for.
            rows.add(from ? ((TextView) row.findViewById(R.id.tv_from)).getText() + ": " + text : text);
        }
        return rows;
    }

    private static List<String> rows(ChattingActivity activity) {
        return rows(activity, false);
    }

    private static ConversationGroupHeader header(ChattingActivity activity) {
        ListView list = activity.findViewById(R.id.lv_messages);
        // Position 0 is cast to the group header, so this helper is only used on group
        // conversations.
        return (ConversationGroupHeader) list.getAdapter().getView(0, null, list);
    }

    /** The person page's chat (ChatNavigator.open) opens the chat with them; what is sent there, they see signed in. */
    @Test
    public void personPagesChatReachesTheOtherSidesConversation() throws Exception {
        UserProfile lisi = new UserProfile();
        lisi.setUid("100002");
        lisi.setPuid("100002");
        lisi.setName("李四");
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The navigator starts the chat from a plain activity; the chat screen is then built from
        // the intent that activity started.
        ChatNavigator.getInstance().open(page, lisi);
        ActivityController<ChattingActivity> mine = Robolectric.buildActivity(ChattingActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        // The pair's conversation on the server starts with two records, so two rows mean the
        // history has loaded.
        TestApp.waitFor(() -> rows(mine.get()).size() == 2);
        ((EditText) mine.get().findViewById(R.id.et_message)).setText("你好");
        mine.get().findViewById(R.id.btn_send).performClick();
        // Sending adds a third record to the server conversation that is keyed by both users' ids.
        TestApp.waitFor(() -> server.data.getAsJsonObject("chat").getAsJsonObject("conversations").getAsJsonObject("100001-100002")
                .getAsJsonArray("records").size() == 3);
        // Destroyed before switching users, so the first user's screen is gone when the second
        // signs in.
        mine.destroy();

        // The second user opens the chat by the first user's id and name; the sent text must
        // arrive with the sender's name in front.
        TestApp.signIn("13800000002", "study456");
        controller = Robolectric.buildActivity(ChattingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChattingActivity.class).putExtra("userId", "100001").putExtra("userName", "张三")).setup();
        TestApp.waitFor(() -> rows(controller.get(), true).contains("张三: 你好"));
    }

    @Test
    public void groupChatShowsSenderNamesAndItsHeader() throws Exception {
        // Opened with only the IM group name. The rows show sender names, and the header shows the
        // group name with its member area visible.
        controller = Robolectric.buildActivity(ChattingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChattingActivity.class).putExtra("imGroupName", "chat3001")).setup();
        ChattingActivity activity = controller.get();
        TestApp.waitFor(() -> rows(activity, true).equals(java.util.Arrays.asList("李四: 大家好", "王五: 明天见")));
        assertEquals("高数学习小组", header(activity).groupNameView.getText().toString());
        assertEquals(View.VISIBLE, header(activity).groupMemberLayout.getVisibility());
    }

    /** The header's 举报 reports the group on the report server. */
    @Test
    public void groupHeaderReportsTheGroup() throws Exception {
        ChattingActivity activity = open("chat3001", true);
        // The title switches to the group's name once the group has loaded, and only then is the
        // header used.
        TestApp.waitFor(() -> "高数学习小组".equals(activity.getTitle().toString()));
        header(activity).reportView.performClick();
        // The report screen is built from the intent the header's report action started.
        GroupReportActivity report = Robolectric.buildActivity(GroupReportActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.et_reason)).setText("广告");
        report.findViewById(R.id.btn_report).performClick();
        // The report screen finishes itself once the server has accepted the report.
        TestApp.waitFor(report::isFinishing);
        // The server's first report must name the type, the group's id and the group's name.
        JsonObject reported = server.data.getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("group chat3001 高数学习小组", reported.get("type").getAsString() + " "
                + reported.get("sourceIdstr").getAsString() + " " + reported.get("sourceContent").getAsString());
    }

    /** A tap on a video attachment plays it: the program's attachment service finds its play URL. */
    @Test
    public void attachmentTapOpensThroughTheProgramsService() throws Exception {
        EMMessage message = received("100002", "100001", "[视频]", EMMessage.ChatType.Chat);
        // Sets an attachment attribute whose video object carries the play address.
        message.setAttribute("attachment", "{\"attachmentType\":29,\"att_video\":{\"url\":\"https://video.example/v.mp4\"}}");
        // Saved in the local store before the screen opens, so it appears as the third row after
        // the server's two records.
        EMClient.getInstance().chatManager().saveMessage(message);
        ChattingActivity activity = open("100002", false);
        TestApp.waitFor(() -> rows(activity).size() == 3);
        ListView list = activity.findViewById(R.id.lv_messages);
        // Position 2 is the saved message. Tapping it must start a view intent whose data is the
        // attachment's video address.
        list.performItemClick(null, 2, 2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://video.example/v.mp4", play.getDataString());
    }

    /** A video picked in a chat is uploaded and sent; its row plays the uploaded video, for the other side too. */
    @Test
    public void sentVideoPlaysFromItsRowOnBothSides() throws Exception {
        // Clears the uploader singleton so that state from an earlier test is not reused.
        MediaUploader.instance = null;
        java.io.File video = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The file content is not real video; only the upload and the play address are checked.
        java.nio.file.Files.write(video.toPath(), "not really a video".getBytes("UTF-8"));
        ChattingActivity activity = open("100002", false);
        TestApp.waitFor(() -> rows(activity).size() == 2);
        activity.findViewById(R.id.btn_media).performClick();
        com.elnoren.files.Result picked = new com.elnoren.files.Result();
        picked.fileUriList.add(android.net.Uri.fromFile(video));
        // Answers the picker that the media button started with a result listing the file.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra(files.browse.SelectIntents.resultKey, picked));
        TestApp.waitFor(() -> rows(activity).contains("[视频]"));
        // The upload's object id is the first key of the server's files map, and the play address
        // is built from it.
        String objectId = server.data.getAsJsonObject("chat").getAsJsonObject("files").keySet().iterator().next();
        String played = "https://video.example/play/" + objectId + ".m3u8";
        ListView list = activity.findViewById(R.id.lv_messages);
        list.performItemClick(null, 2, 2);
        // Playing may go through a background lookup, so the test waits until an activity has been
        // started.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(played, shadowOf(activity).getNextStartedActivity().getDataString());
        // The sent video also becomes a third record on the server.
        TestApp.waitFor(() -> server.data.getAsJsonObject("chat").getAsJsonObject("conversations").getAsJsonObject("100001-100002")
                .getAsJsonArray("records").size() == 3);
        // The sender's screen is closed before the user switch, so the second open is a new
        // screen.
        controller.destroy();

        TestApp.signIn("13800000002", "study456");
        // The receiver opens the same conversation by the sender's id and must get the same play
        // address.
        ChattingActivity his = open("100001", false);
        TestApp.waitFor(() -> rows(his).contains("[视频]"));
        ((ListView) his.findViewById(R.id.lv_messages)).performItemClick(null, 2, 2);
        TestApp.waitFor(() -> shadowOf(his).peekNextStartedActivity() != null);
        assertEquals(played, shadowOf(his).getNextStartedActivity().getDataString());
    }

    /** A picture picked in a chat is sent as a copy whose longer side is at most 1280 px. */
    @Test
    public void sentPictureIsScaledDownTo1280Px() throws Exception {
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // Writes a 2000 by 1000 blank JPEG with ImageIO as the picked file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2000, 1000, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ChattingActivity activity = open("100002", false);
        TestApp.waitFor(() -> rows(activity).size() == 2);
        activity.findViewById(R.id.btn_media).performClick();
        com.elnoren.files.Result picked = new com.elnoren.files.Result();
        picked.fileUriList.add(android.net.Uri.fromFile(photo));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra(files.browse.SelectIntents.resultKey, picked));
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("100002");
        // Waits until the newest message in the local conversation is an image whose send has
        // succeeded.
        TestApp.waitFor(() -> conversation.getLastMessage().getType() == EMMessage.Type.IMAGE
                && conversation.getLastMessage().status() == EMMessage.Status.SUCCESS);
        android.graphics.BitmapFactory.Options sent = new android.graphics.BitmapFactory.Options();
        sent.inJustDecodeBounds = true;
        // Only the bounds are decoded, reading the size of the file that the sent image body
        // points to.
        android.graphics.BitmapFactory.decodeFile(((com.hyphenate.chat.EMImageMessageBody) conversation.getLastMessage().getBody()).getLocalUrl(), sent);
        assertEquals(1000, sent.outWidth);
    }

    /** A mission's attachment opens the mission, a course's chat card the class's chat. */
    @Test
    public void missionAndCourseChatAttachmentsOpenTheirScreens() throws Exception {
        String[] attachments = {"{\"att_mission\":{\"aid\":\"a3001\"}}",
                "{\"attachmentType\":15,\"att_chat_course\":{\"type\":1,\"chatid\":\"class-501\"}}"};
        for (int i = 0; i < 2; i++) {
            EMMessage message = received("100002", "100001", "[分享]", EMMessage.ChatType.Chat);
            // Rising message times keep the two saved messages in this order, after the server's
            // two rows.
            message.setMsgTime(1800000000000L + i);
            message.setAttribute("attachment", attachments[i]);
            EMClient.getInstance().chatManager().saveMessage(message);
        }
        ChattingActivity activity = open("100002", false);
        TestApp.waitFor(() -> rows(activity).size() == 4);
        ListView list = activity.findViewById(R.id.lv_messages);
        // Row 2 is the mission; its screen receives the mission id in the aid extra.
        list.performItemClick(null, 2, 2);
        assertEquals("a3001", shadowOf(activity).getNextStartedActivity().getStringExtra("aid"));
        // Row 3 is the course card; it opens a chat whose conversationId is the card's chat id.
        list.performItemClick(null, 3, 3);
        assertEquals("class-501", shadowOf(activity).getNextStartedActivity().getStringExtra("conversationId"));
    }

    /**
     * Builds an incoming text message with the given sender, receiver and chat type, ready to be
     * saved in the local store.
     */
    private static EMMessage received(String from, String to, String text, EMMessage.ChatType type) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setTo(to);
        message.setChatType(type);
        message.addBody(new EMTextMessageBody(text));
        return message;
    }

    @Test
    public void conversationShowsServerAndLocalMessagesWithEmojiAndSendsText() throws Exception {
        // A received message containing an emoji token is stored locally; with the server's two
        // records, the screen shows three rows.
        EMClient.getInstance().chatManager().saveMessage(received("100002", "100001", "在吗[微笑]", EMMessage.ChatType.Chat));
        ChattingActivity activity = open("100002", false);
        TestApp.waitFor(() -> rows(activity).size() == 3);
        // The row text keeps the token as written, while the text view renders it with an image
        // span.
        assertEquals("你好[微笑]", rows(activity).get(0));
        assertEquals("在吗[微笑]", rows(activity).get(2));
        ListView list = activity.findViewById(R.id.lv_messages);
        Spanned text = (Spanned) ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_content)).getText();
        assertEquals(1, text.getSpans(0, text.length(), SmileImageSpan.class).length);
        // Exactly one span, starting at index 2, directly after the two characters in front of the
        // token.
        assertEquals(2, text.getSpanStart(text.getSpans(0, text.length(), SmileImageSpan.class)[0]));

        ((EditText) activity.findViewById(R.id.et_message)).setText("收到[OK]");
        activity.findViewById(R.id.btn_send).performClick();
        // The sent message appears at once as a fourth row.
        TestApp.waitFor(() -> rows(activity).size() == 4);
        assertEquals("收到[OK]", rows(activity).get(3));
        // The server receives one new record for the pair.
        TestApp.waitFor(() -> server.data.getAsJsonObject("chat").getAsJsonObject("conversations").getAsJsonObject("100001-100002")
                .getAsJsonArray("records").size() == 3);
    }

    @Test
    public void recordOfAConversationTheUserIsNotInIsNotShown() throws Exception {
        // A conversation whose members are two other users and not the signed-in one, with one
        // record.
        JsonObject other = new JsonObject();
        other.add("members", new com.google.gson.JsonParser().parse("[\"100002\",\"100003\"]"));
        other.add("records", new com.google.gson.JsonParser().parse("[{\"hxMsgId\":\"x\",\"tuid\":100002,\"msgTime\":1,\"content\":\"秘密\"}]"));
        server.data.getAsJsonObject("chat").getAsJsonObject("conversations").add("90009", other);
        ChattingActivity activity = open("90009", true);
        // With no condition to wait for, the main looper is run for about a second in 50 ms steps
        // before checking that nothing is shown.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(rows(activity).isEmpty());
        // An empty conversation shows the empty-state view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void groupHeaderMutesSetsNoDisturbAndClearsHistoryInTheImStoreAndOnScreen() throws Exception {
        // A group is created in the IM store with the second user as a member, and a message from
        // that member is saved in it.
        EMGroup group = EMClient.getInstance().groupManager().createGroup("学习小组", "", new String[]{"100002"});
        EMClient.getInstance().chatManager().saveMessage(received("100002", group.getGroupId(), "大家好", EMMessage.ChatType.GroupChat));
        ChattingActivity activity = open(group.getGroupId(), true);
        ConversationGroupHeader header = header(activity);
        // The QR code entry becoming visible shows that the header has loaded the group.
        TestApp.waitFor(() -> header.qrCodeTextView.getVisibility() == View.VISIBLE);
        TestApp.waitFor(() -> rows(activity).equals(java.util.Collections.singletonList("大家好")));

        header.silentSwitch.setChecked(true);
        // Muting is read back through ChatManager.isSilent on the group object.
        TestApp.waitFor(() -> ChatManager.isSilent(group));
        header.noDisturbSwitch.setChecked(true);
        // No-disturb adds the group to the IM push manager's no-push list, and turning it off
        // empties the list again.
        assertEquals(group.getGroupId(), EMClient.getInstance().pushManager().getNoPushGroups().get(0));
        header.noDisturbSwitch.setChecked(false);
        assertTrue(EMClient.getInstance().pushManager().getNoPushGroups().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        header.clearRecordView.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.getGroupId());
        // Clearing leaves one message in the store and marks it hidden, which is what
        // ChatMessageUtils.isHidden reports.
        assertEquals(1, conversation.getAllMsgCount());
        assertTrue(ChatMessageUtils.isHidden(conversation.getLastMessage()));
        // the screen shows the emptied conversation at once
        TestApp.waitFor(() -> rows(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void mutedGroupRejectsAMembersMessageAndAMemberCannotChangeTheGroup() throws Exception {
        // The second user signs in to the app. The IM client then logs in as the first user to
        // create a group with silent set to 1 in its description and the second user as a member,
        // and logs back in as the second user.
        TestApp.signIn("13800000002", "study456");
        EMClient.getInstance().login("100001", "", new NoCallBack());
        EMGroup muted = EMClient.getInstance().groupManager().createGroup("禁言群", new JSONObject().put("silent", 1).toString(), new String[]{"100002"});
        EMClient.getInstance().login("100002", "", new NoCallBack());

        EMMessage message = EMMessage.createTxtSendMessage("hi", muted.getGroupId());
        message.setChatType(EMMessage.ChatType.GroupChat);
        // A member's message to a muted group is not stored, so no local conversation exists for
        // the group.
        ChatRecordAdapter.sendEmMessage(RuntimeEnvironment.getApplication(), message);
        assertNull(EMClient.getInstance().chatManager().getConversation(muted.getGroupId()));

        Boolean[] saved = new Boolean[1];
        // A member's description update reports false through the callback, and the group stays
        // muted.
        ConversationDao.getInstance(RuntimeEnvironment.getApplication()).updateDescription(muted.getGroupId(), new JSONObject(),
                new common.async.AsyncCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        saved[0] = (Boolean) result;
                    }
                });
        // The callback comes back asynchronously, so the test waits until it has set a value.
        TestApp.waitFor(() -> saved[0] != null);
        assertFalse(saved[0]);
        assertTrue(ChatManager.isSilent(muted));
    }

    /**
     * A login callback that ignores success, errors and progress.
     */
    static class NoCallBack implements com.hyphenate.EMCallBack {
        public void onSuccess() { }
        public void onError(int code, String error) { }
        public void onProgress(int progress, String status) { }
    }

    @Test
    public void prefetchCachesEachOlderMessagesOwnAttachment() throws Exception {
        // Three messages with rising times. The two older ones carry attachment types 10 and 11,
        // and the newest carries none.
        EMMessage[] messages = new EMMessage[3];
        for (int i = 0; i < 3; i++) {
            messages[i] = received("100002", "100001", "m" + i, EMMessage.ChatType.Chat);
            messages[i].setMsgTime(1000 + i);
            if (i < 2) {
                messages[i].setAttribute("attachment", "{\"attachmentType\":" + (10 + i) + "}");
            }
            EMClient.getInstance().chatManager().saveMessage(messages[i]);
        }
        ChatMessageItem newest = new ChatMessageItem();
        newest.message = messages[2];
        List<ChatMessageItem> items = new ArrayList<>();
        items.add(newest);
        // The adapter holds only the newest item; prefetching reads the older messages from the
        // conversation set on the next line.
        ChatRecordAdapter adapter = new ChatRecordAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get(), items);
        adapter.setConversation(EMClient.getInstance().chatManager().getConversation("100002"));

        // Prefetch parses each older message's own attachment into the cache under its message id,
        // so the two cache entries keep their distinct types.
        adapter.prefetchAttachments();
        assertEquals(10, AttachmentCache.getInstance().get(messages[0].getMsgId()).getAttachmentType());
        assertEquals(11, AttachmentCache.getInstance().get(messages[1].getMsgId()).getAttachmentType());
    }
}
