/*
 * Covers the student's side of an online class under Robolectric against a stub server. A second
 * signalling client, playing the teacher, joins the same channel and records what it hears through
 * Peer. This lets the tests check the member count, the mute state, the messages the app sends and
 * the leave flow. Another test checks the two refused starts: permissions missing, and a meeting
 * the server rejects. Each test signs in as the student after clearing the static managers and the
 * fast-click state.
 */
package com.elnoren.mobile.conferencesw;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.lesson.onlinestatus.UserStatusManager;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonOnlineTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LessonOnlineManager.instance = null;
        UserStatusManager.instance = null;
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike the host test's helper, this does not wait for the engine, because a refused start
     * never creates one.
     */
    private LesssonOnlineActivitySw open(String uuid) {
        Intent intent = new Intent(app, LesssonOnlineActivitySw.class)
                .putExtra("uuid", uuid).putExtra("channel", "class1001").putExtra("classid", "3001");
        return Robolectric.buildActivity(LesssonOnlineActivitySw.class, intent).setup().get();
    }

    /**
     * Live reference to the meeting's online array; JsonArray.contains compares elements by
     * equality, so callers look up ids wrapped in a new JsonPrimitive.
     */
    private JsonArray online() {
        return server.data.getAsJsonObject("lesson").getAsJsonArray("meetings").get(0).getAsJsonObject().getAsJsonArray("online");
    }

    @Test
    public void joinMuteMemberAndLeave() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LesssonOnlineActivitySw activity = open("m-1001");
        LessonOnlineManager manager = LessonOnlineManager.getInstance(activity);
        TestApp.waitFor(() -> manager.getRtcEngine() != null && "class1001".equals(manager.getRtcEngine().currentChannel()));
        RtcEngine engine = manager.getRtcEngine();
        // The student's id appearing in the server's online list is the join mark the app sends
        // once the class starts.
        TestApp.waitFor(() -> online().contains(new JsonPrimitive("100001")));
        TextView mic = activity.findViewById(R.id.tv_mic);
        TextView members = activity.findViewById(R.id.tv_member);
        // The class starts muted, with the user alone in it.
        TestApp.waitFor(() -> "解除静音".contentEquals(mic.getText()) && "成员(1)".contentEquals(members.getText()));
        assertTrue(engine.isLocalAudioMuted());

        // The teacher joins the class's signalling channel: a member more, on a page of the pager.
        List<String> heard = new ArrayList<>();
        // The same Peer type serves as both client and channel listener, so heard collects channel
        // messages, peer messages and leaves in arrival order.
        RtmClient teacher = RtmClient.createInstance(app, "app-lesson", new Peer(heard));
        teacher.login("rtm-100002", "100002", null);
        RtmChannel channel = teacher.createChannel("class1001", new Peer(heard));
        channel.join(null);
        // The member count alone is not enough; the test also waits until the status manager has a
        // record for the teacher's uid.
        TestApp.waitFor(() -> "成员(2)".contentEquals(members.getText()) && UserStatusManager.getInstance().findByUid(100002) != null);
        TestApp.waitFor(() -> heard.stream().anyMatch(text -> text.contains("userDevStatus")));
        // The pager's page list has two pages, and the teacher is the first entry of the second.
        assertEquals(2, activity.pageDataList.size());
        assertEquals(100002, activity.pageDataList.get(1).get(0).mUid);

        // Unmuting opens the microphone in the engine and tells the class.
        activity.findViewById(R.id.vg_mic).performClick();
        TestApp.waitFor(() -> "静音".contentEquals(mic.getText()));
        assertFalse(engine.isLocalAudioMuted());
        // The exact text the app broadcasts on unmuting; op 1 with type audio is what the teacher
        // must hear.
        TestApp.waitFor(() -> heard.contains("{\"mediaOperate\":{\"op\":1,\"type\":\"audio\"}}"));

        // Leaving ends the session: off the server's class, out of the channel, the screen closed.
        activity.findViewById(R.id.tv_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving posts work to the main looper, so the looper is drained before the screen and
        // engine are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(manager.getRtcEngine());
        // Both sides of leaving are polled: the server drops the id from online, and the teacher's
        // onMemberLeft records "left 100001".
        TestApp.waitFor(() -> !online().contains(new JsonPrimitive("100001")) && heard.contains("left 100001"));
        channel.leave(null);
        teacher.logout(null);
    }

    @Test
    public void refusedStartsCloseTheClass() throws Exception {
        // No camera and microphone permission: the class closes with a note.
        LesssonOnlineActivitySw activity = open("m-1001");
        // Without the permissions the screen is already finishing when setup returns, and it shows
        // the camera-permission toast.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.public_permission_camera)));

        // A meeting the user is not in: the server refuses it, the class closes and never joins.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // m-404 is not a meeting the student belongs to, so the server refuses it and the screen
        // closes later, after the reply.
        LesssonOnlineActivitySw other = open("m-404");
        TestApp.waitFor(other::isFinishing);
        // No engine was ever created and no join mark was left, so the online list stays empty.
        assertNull(LessonOnlineManager.getInstance(other).getRtcEngine());
        assertEquals(0, online().size());
    }

    /** Another user's side of the signalling: what it hears, channel messages, peer messages and leaves. */
    static class Peer implements RtmChannelListener, RtmClientListener {
        /**
         * Shared with the test, which polls it; leaves are stored as "left " followed by the user
         * id.
         */
        private final List<String> heard;

        Peer(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            heard.add(message.getText());
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            heard.add(message.getText());
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            heard.add("left " + member.getUserId());
        }

        /**
         * The remaining callbacks do nothing, since the tests only look at text messages and
         * leaves.
         */
        public void onMemberCountUpdated(int memberCount) { }
        public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) { }
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) { }
        public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) { }
        public void onMemberJoined(RtmChannelMember member) { }
        public void onConnectionStateChanged(int state, int reason) { }
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) { }
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) { }
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) { }
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) { }
        public void onTokenExpired() { }
        public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) { }
    }
}
