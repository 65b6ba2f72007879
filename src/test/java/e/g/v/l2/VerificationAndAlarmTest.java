/*
 * Covers two gates. VerifyClient is a Retrofit client that opens a verification screen when the
 * StubServer demands one. AntiAddictionManager arms an alarm while an activity is in the
 * foreground. The verification tests set a request limit in the stub's verify data and send
 * requests through DataApi until the fourth one draws verify_needed, then check the screen the app
 * starts. The alarm test sets a daily limit in shared preferences and moves the activity between
 * foreground and background, checking each trigger time against the time already used.
 */
package e.g.v.l2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity;
import com.elnoren.mobile.study.app.AntiAddictionStateReceive;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.platform.mobile.youth.limit.config.AntiAddictionConfig;
import e.g.v.l2.antiaddiction.AntiAddictionManager;
import e.g.v.l2.verification.VerifyClient;
import retrofit2.Call;
import retrofit2.http.GET;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerificationAndAlarmTest {
    /**
     * Minimal Retrofit interface for the stub's data endpoint; each answer carries the request
     * count the stub keeps.
     */
    interface DataApi {
        @GET("api/data")
        Call<String> data();
    }

    @Test
    public void verifyClientPassesRequestsThenOpensTheVerifyPageTheServerDemands() throws Exception {
        // Each verification test starts its own stub and stops it in finally, so it stops even
        // when an assertion fails.
        StubServer server = StubServer.start();
        try {
            TestApp.signIn("13800000001", "study123");
            // With limit 3, three requests pass and the fourth draws a demand; with version 2 set,
            // the app opens WebAppCommonViewer, while the next test, without it, gets
            // VerifyCodeActivity.
            server.data.getAsJsonObject("verify").addProperty("limit", 3);
            server.data.getAsJsonObject("verify").addProperty("version", 2);
            DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
            AtomicInteger verified = new AtomicInteger();
            // The callback passed here runs when verification passes; counting its calls shows
            // whether that path was reached.
            DataApi api = new VerifyClient(activity, verified::incrementAndGet).baseUrl("https://verify.example/").create(DataApi.class);
            shadowOf(activity.getMainLooper()).idle();
            for (int i = 1; i <= 3; i++) {
                // The passing bodies report the running count, 1, 2 and 3 in turn.
                assertTrue(api.data().execute().body().contains("\"requests\":" + i));
            }
            // the fourth request within the window is answered with a verification demand
            assertTrue(api.data().execute().body().contains("verify_needed"));
            shadowOf(activity.getMainLooper()).idle();
            // The started intent is read from the application's shadow rather than the activity's.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebAppCommonViewer.class.getName(), page.getComponent().getClassName());
            // The captcha URL is the client's base URL plus the signed-in user's puid.
            WebViewerParams params = page.getParcelableExtra("webViewerParams");
            assertEquals("https://verify.example/captcha?puid=100001", params.getUrl());
            // requests that pass, and one that meets the demand, are sent again only once the user passes it
            assertEquals(0, verified.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theCodeScreenShowsTheServersCodePictureAndTheRightCodeLiftsTheGate() throws Exception {
        StubServer server = StubServer.start();
        try {
            TestApp.signIn("13800000001", "study123");
            server.data.getAsJsonObject("verify").addProperty("limit", 3);
            DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
            // The success callback does nothing here; this test checks the outcome through the
            // screen's result and the next request.
            DataApi api = new VerifyClient(activity, () -> { }).baseUrl("https://verify.example/").create(DataApi.class);
            for (int i = 1; i <= 3; i++) {
                api.data().execute();
            }
            assertTrue(api.data().execute().body().contains("verify_needed"));
            shadowOf(activity.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<VerifyCodeActivity> screen = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup();
            // The code picture is fetched asynchronously after the screen is set up, hence the
            // wait on the drawable.
            assertEquals("请求过于频繁，请先验证", ((TextView) screen.get().findViewById(R.id.tv_description)).getText().toString());
            ImageView picture = screen.get().findViewById(R.id.iv_code);
            TestApp.waitFor(() -> picture.getDrawable() != null);

            EditText code = screen.get().findViewById(R.id.et_code);
            // A wrong code gives an error toast and leaves the screen open; the right code is read
            // from the stub's codes, keyed by puid.
            code.setText("x");
            screen.get().findViewById(R.id.btn_submit).performClick();
            TestApp.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            code.setText(server.data.getAsJsonObject("verify").getAsJsonObject("codes").get("100001").getAsString());
            screen.get().findViewById(R.id.btn_submit).performClick();
            TestApp.waitFor(screen.get()::isFinishing);
            // A passed check finishes the screen with RESULT_OK, and the stub's count starts over,
            // so the next request reports 1.
            assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
            assertTrue(api.data().execute().body().contains("\"requests\":1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void alarmIsArmedInTheForegroundForTheTimeLeftAndTheBackgroundCountsTheTimeUsed() {
        Application app = RuntimeEnvironment.getApplication();
        // Turns the limit on with a daily allowance of 600000 ms before the activity is built, so
        // its first resume already sees it; commit writes synchronously.
        app.getSharedPreferences(AntiAddictionConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(AntiAddictionConfig.KEY_ENABLED, true).putLong(AntiAddictionConfig.KEY_DAILY_LIMIT, 600000).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ActivityController<DownloadCenterActivity> screen = Robolectric.buildActivity(DownloadCenterActivity.class).setup();
        // The alarm uses elapsed realtime, is due the full 600000 ms after lastScheduledTime, the
        // moment it was armed, and fires AntiAddictionStateReceive.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(AntiAddictionManager.getInstance().lastScheduledTime + 600000, alarm.triggerAtTime);
        assertEquals(AntiAddictionStateReceive.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // four minutes in the foreground count as used: back again, the alarm is armed for the time left
        long armed = AntiAddictionManager.getInstance().lastScheduledTime;
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMinutes(4));
        screen.pause().stop();
        assertNull(alarms.getNextScheduledAlarm());
        // Idling four minutes moves the clock 240000 ms past the arming time, so left = 600000 -
        // 240000 = 360000 or less, and the stored remaining time must match it.
        long left = 600000 - (SystemClock.elapsedRealtime() - armed);
        assertTrue(left <= 360000);
        assertEquals(left, AntiAddictionConfig.getInstance().getRemainingTime(app));
        screen.restart().resume();
        assertEquals(AntiAddictionManager.getInstance().lastScheduledTime + left, alarms.getNextScheduledAlarm().triggerAtTime);
        screen.pause().stop();
        // back in the foreground with today's time used up: no alarm
        app.getSharedPreferences(AntiAddictionConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AntiAddictionConfig.KEY_USED_DAY, android.text.format.DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString())
                .putLong(AntiAddictionConfig.KEY_USED_TIME, 600000).commit();
        // The used-time entry is stamped with today's date in yyyyMMdd form, so the 600000 ms
        // count as today's use and the resume finds nothing left.
        screen.restart().resume();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
