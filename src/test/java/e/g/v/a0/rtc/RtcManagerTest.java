/*
 * Tests RtcManager's call flow for the signed-in caller against a StubServer. setUp installs an
 * EaseCallKit listener and a VoiceCallManager state listener that both append to heard, so each
 * test compares a single ordered list of events. fetchToken starts each call. The tests then call
 * the engine handler or post EventBus events directly. tearDown exits the channel and releases the
 * manager before stopping the stub.
 */
package e.g.v.a0.rtc;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import e.g.v.a0.rtc.b.EaseCallListener;
import e.g.v.a0.rtc.c.CallAlertEvent;
import e.g.v.a0.rtc.c.CallAnswerEvent;
import e.g.v.a0.rtc.d.CallKeys;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RtcManagerTest {
    private StubServer server;
    /**
     * getInstance hands out a shared instance, so whatever it holds is shared between tests unless
     * tearDown clears it.
     */
    private RtcManager manager;
    /** What the call's listeners heard, in order. */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        EaseCallKit.getInstance().setCallListener(new EaseCallListener() {
            public void onCallEnded(EaseCallType type, String channel, EaseCallEndReason reason, long time) {
                heard.add("ended " + reason);
            }

            public void onCallError(EaseCallKit.EaseCallError type, int code, String description) {
                heard.add("error " + type);
            }

            public void onInviteSent() {
                heard.add("invite sent");
            }
        });
        VoiceCallManager.getInstance(RuntimeEnvironment.getApplication())
                .setCallStateListener((state, error) -> heard.add(state + " " + error));
        manager = RtcManager.getInstance();
    }

    @After
    public void tearDown() {
        manager.exitChannel();
        manager.release();
        server.stop();
    }

    @Test
    public void callerJoinsInvitesAndHearsTheRemoteUserJoinAndLeave() throws Exception {
        // Once the token request returns, the invite goes out, the manager holds the app id given
        // by the stub and EaseCallKit has a call id.
        manager.fetchToken("100002", "call-100001-100002", true, true);
        TestApp.waitFor(() -> heard.contains("invite sent"));
        assertEquals("rtc-app-7f3a", manager.appId);
        assertNotNull(EaseCallKit.getInstance().getCallId());

        // The engine handler is called directly with the remote uid: the join is reported as
        // ACCEPTED and going offline as DISCONNECTED, both with ERROR_NONE.
        manager.rtcEventHandler.onUserJoined(100002, 0);
        manager.rtcEventHandler.onUserOffline(100002, 0);
        assertEquals("[invite sent, ACCEPTED ERROR_NONE, DISCONNECTED ERROR_NONE]", heard.toString());

        // Exiting the channel returns EaseCallKit to CALL_IDLE and clears its call id.
        manager.exitChannel();
        assertEquals(EaseCallState.CALL_IDLE, EaseCallKit.getInstance().getCallState());
        assertNull(EaseCallKit.getInstance().getCallId());
    }

    @Test
    public void aRingingAnswerWithoutAnAlertSinceTheInviteEndsTheCallAsBusy() throws Exception {
        manager.fetchToken("100002", "call-100001-100002", true, true);
        TestApp.waitFor(() -> heard.contains("invite sent"));
        // A ringing answer that arrives with no CallAlertEvent since the invite ends the call as
        // busy; the count then stays at 3, even after an alert carrying the call id and a second
        // ringing answer.
        CallAnswerEvent ringing = new CallAnswerEvent();
        ringing.result = CallKeys.RESULT_RINGING;
        EventBus.getDefault().post(ringing);
        assertEquals("[invite sent, DISCONNECTED ERROR_BUSY, ended EaseCallEndReasonBusy]", heard.toString());

        CallAlertEvent alert = new CallAlertEvent();
        alert.callId = EaseCallKit.getInstance().getCallId();
        EventBus.getDefault().post(alert);
        EventBus.getDefault().post(ringing);
        assertEquals(3, heard.size());
    }

    @Test
    public void aTokenTheServerRefusesFailsTheCall() throws Exception {
        // With an empty channel name the token is refused: the app shows a toast, creates no
        // rtcEngine and neither listener hears anything.
        manager.fetchToken("100002", "", true, true);
        TestApp.waitFor(() -> "获取token失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(manager.rtcEngine);
        assertEquals(0, heard.size());
    }
}
