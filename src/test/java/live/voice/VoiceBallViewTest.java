/*
 * Runs the floating voice-live ball. ballPushing creates the view, adds it to the window manager,
 * binds stream params built from JSON with the given push URL, and idles the looper so the push
 * starts. Every state the ball reports is kept in states: the tests expect 1 for a push that
 * starts, 2 for a push that fails and 3 after release. Time passes by advancing the main looper's
 * clock, and a tap is made from a down and up touch pair.
 */
package live.voice;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import common.json.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceBallViewTest {
    /**
     * Every value passed to the ball's listener, in the order it arrived.
     */
    private final List<Integer> states = new ArrayList<>();

    private VoiceBallView ballPushing(String pushUrl) {
        VoiceBallView ball = new VoiceBallView(RuntimeEnvironment.getApplication());
        ball.setListener(states::add);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        ball.windowManager.addView(ball, params);
        ball.setWindowParams(params);
        // The push URL is placed into the JSON text as it is, with no escaping.
        ball.bind(JsonUtils.fromJson("{\"liveId\":\"live-1\",\"streamName\":\"voice-100001\",\"vdoid\":\"v-9001\",\"pushUrl\":\""
                + pushUrl + "\"}", VoiceParams.class));
        shadowOf(Looper.getMainLooper()).idle();
        return ball;
    }

    @Test
    public void theBallShowsTheRecordingTimeFromThePushAndStops() {
        VoiceBallView ball = ballPushing("rtmp://push.live.example/voice/voice-100001");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vl_ready), ShadowToast.getTextOfLatestToast());
        assertEquals("[1]", states.toString());
        assertEquals("00:00", ball.timeText.getText().toString());

        // The window's frames make each one-second tick run a little late, so the text may lag a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        String shown = ball.timeText.getText().toString();
        // After 65 seconds the text reads 01:05, or 01:04 when a tick lands late.
        assertTrue(shown, shown.matches("01:0[45]"));

        ball.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Release reports a single 3, and the time text stays frozen at its last value.
        assertEquals("[1, 3]", states.toString());
        assertEquals(shown, ball.timeText.getText().toString());
    }

    @Test
    public void aTapOpensTheVoiceLiveScreenOfTheBallsStream() {
        VoiceBallView ball = ballPushing("rtmp://push.live.example/voice/voice-100001");
        long t = SystemClock.uptimeMillis();
        // Down and up are 1 pixel and 10 ms apart, which the ball handles as a tap rather than a
        // drag.
        ball.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        ball.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 41, 40, 0));
        // The ball starts the screen from the application context, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VoiceActivity screen = Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
        // The screen shows the live id and the stream name that were bound to the ball.
        assertEquals("直播间 live-1：voice-100001", ((TextView) screen.findViewById(R.id.tv_stream)).getText().toString());
        ball.release();
    }

    @Test
    public void aFailedPushIsRetriedEveryThreeSecondsUntilReleased() {
        VoiceBallView ball = ballPushing("http://push.live.example/voice");
        // An http push URL fails at once, reporting state 2 and showing the error toast.
        assertEquals("[2]", states.toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vl_error), ShadowToast.getTextOfLatestToast());

        // Each further 3 seconds adds another 2 from a retry. After release, 10 more seconds add
        // only the 3, and the clock never leaves 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[2, 2]", states.toString());
        ball.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[2, 2, 3]", states.toString());
        assertEquals("00:00", ball.timeText.getText().toString());
    }
}
