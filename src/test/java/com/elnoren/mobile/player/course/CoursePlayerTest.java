/*
 * Tests the course video player against the stub server. open puts the course's video JSON in
 * TopicCache under "CoursePlayer" before building the activity, which reads it while being
 * created. Every report the player sends arrives as a CourseVideoEvent on the default EventBus,
 * and onReported parses it into reports. The tests cover periodic reports, the default subtitle
 * track, an unknown video, a refused report with retry, and the verification-code gate. Server
 * behaviour is changed mid-test by editing server.data directly. tearDown destroys controller, so
 * each test must call open first.
 */
package com.elnoren.mobile.player.course;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import base.app.player.video.StandardVideoPlayer;
import base.app.study.cache.TopicCache;
import base.app.study.video.event.CourseVideoEvent;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursePlayerTest {
    /**
     * Tests replace "v1001" to make a video the server does not know; "fastforward" and the ids
     * are passed to the player as they stand.
     */
    private static final String VIDEO = "{\"objectid\":\"v1001\",\"clazzId\":\"c9\",\"courseid\":\"c501\",\"jobid\":\"j1\",\"fastforward\":true}";

    private StubServer server;
    private ActivityController<CoursePlayerActivity> controller;
    /**
     * Reports in arrival order; lastReport reads the newest and reportAt finds one by position.
     */
    private final List<JsonObject> reports = new ArrayList<>();

    @Subscribe
    public void onReported(CourseVideoEvent event) {
        reports.add(new JsonParser().parse(event.getRawData()).getAsJsonObject());
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering before any activity is built catches even the first report, at position 0.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
        server.stop();
    }

    private CourseVideoPlayer open(String videoJson) {
        // The activity reads this entry when it is created, so it must be in the cache before
        // build.
        TopicCache.getInstance().put("CoursePlayer", new CoursePlayerData(videoJson, "第一讲", "student"));
        controller = Robolectric.buildActivity(CoursePlayerActivity.class, new Intent().putExtra("webPageId", "p1")).setup();
        return controller.get().findViewById(R.id.cvPlayer);
    }

    private JsonObject lastReport() {
        return reports.get(reports.size() - 1);
    }

    /** The report of that position: answers to reports sent together may come in any order. */
    private JsonObject reportAt(int position) {
        // The first report at that position, or null while none has arrived yet.
        return reports.stream().filter(report -> report.get("position").getAsInt() == position).findFirst().orElse(null);
    }

    @Test
    public void playsTheServersLineAndReportsStartPlayingAndPause() throws Exception {
        CourseVideoPlayer player = open(VIDEO);
        CourseViewModel course = ViewModelProviders.of(controller.get()).get(CourseViewModel.class);
        // Waits for playback, the first report, and the course config that sets the interval to
        // 30000.
        TestApp.waitFor(() -> player.getCurrentState() == StandardVideoPlayer.CURRENT_STATE_PLAYING && !reports.isEmpty()
                && course.getReportInterval() == 30000);
        // The player plays the URL from the server's line for v1001, not one in the cached JSON.
        assertEquals("https://video.example/v1001/sd.mp4", player.getUrl());
        assertEquals(0, lastReport().get("position").getAsInt());

        // the first check comes after the course's 30 s, or after the default 60 s when the video's lines answered
        // before the course config; from then on the course reports every 30 s while playing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Moves playback 30000 further before the next 30 s tick, so the next report should be at
        // position 30000.
        player.advance(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestApp.waitFor(() -> reportAt(30000) != null);

        player.advance(5000);
        // Pausing at 35000 sends a report at once, with max 35000 and isPassed false.
        player.getStartButton().performClick();
        assertTrue(player.isPaused());
        TestApp.waitFor(() -> reportAt(35000) != null);
        assertEquals(35000, reportAt(35000).get("max").getAsInt());
        assertFalse(reportAt(35000).get("isPassed").getAsBoolean());

        player.getStartButton().performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void theDefaultSubtitleTrackShowsOnThePlayer() throws Exception {
        CourseVideoPlayer player = open(VIDEO);
        // the default track of the video's subtitles in player.json
        TestApp.waitFor(() -> showsText(player, "https://video.example/v1001/zh.srt"));
    }

    private static boolean showsText(View view, String text) {
        // Only TextViews that are shown count; hidden ones with the same text are skipped.
        if (view instanceof TextView) {
            return view.isShown() && text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aVideoTheServerDoesNotKnowEndsInTheFailDialogAndNeverPlays() throws Exception {
        CourseVideoPlayer player = open(VIDEO.replace("v1001", "v404"));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The failure dialog's message must match this string resource, and no URL is ever set on
        // the player.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_test_fail_tip),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(null, player.getUrl());
    }

    @Test
    public void aRefusedReportPausesCoversThePlayerAndRetrySendsItAgain() throws Exception {
        CourseVideoPlayer player = open(VIDEO);
        TestApp.waitFor(() -> !reports.isEmpty());
        JsonObject videos = server.data.getAsJsonObject("player").getAsJsonObject("videos");
        // Taking v1001 out of the server's data makes it refuse the next report; the object is
        // kept to put back.
        JsonObject video = videos.remove("v1001").getAsJsonObject();

        player.advance(10000);
        player.getStartButton().performClick();
        // The refused report pauses the player, shows the loading cover over it and opens a
        // dialog.
        TestApp.waitFor(() -> player.getLoadingContainer().getVisibility() == View.VISIBLE);
        assertTrue(player.isPaused());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        videos.add("v1001", video);
        // With the video restored, the dialog's positive button resends the report; the cover
        // hides and the last report is at 10000.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> player.getLoadingContainer().getVisibility() == View.GONE);
        assertEquals(10000, lastReport().get("position").getAsInt());
    }

    @Test
    public void aReportPastTheGatesLimitOpensTheCodeScreenAndIsSentAgainAfterTheRightCode() throws Exception {
        CourseVideoPlayer player = open(VIDEO);
        CourseViewModel course = ViewModelProviders.of(controller.get()).get(CourseViewModel.class);
        TestApp.waitFor(() -> !reports.isEmpty() && course.getReportInterval() == 30000);
        JsonObject gate = server.data.getAsJsonObject("verify");
        // Lowering the gate's limit to 1 after the first report makes the next report go past it.
        gate.addProperty("limit", 1);

        player.advance(20000);
        player.getStartButton().performClick();
        // The code screen is started from the application context, so its intent is recorded on
        // the application's shadow.
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), intent.getComponent().getClassName());
        // The report held by the gate is not sent before a code is entered.
        assertNull(reportAt(20000));

        ActivityController<VerifyCodeActivity> screen = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup();
        ((EditText) screen.get().findViewById(R.id.et_code)).setText(gate.getAsJsonObject("codes").get("100001").getAsString());
        // The right code is read from the server's data under "codes" for "100001" and typed in
        // before submitting.
        screen.get().findViewById(R.id.btn_submit).performClick();
        TestApp.waitFor(() -> reportAt(20000) != null);
        // After the right code, the held report at 20000 goes out with max 20000.
        assertEquals(20000, reportAt(20000).get("max").getAsInt());
    }
}
