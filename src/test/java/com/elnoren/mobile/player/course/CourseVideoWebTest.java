/*
 * Checks two screens that the course player starts from a video that is already playing. The first
 * is the in-video test's web page, whose posted message closes both the page and the player. The
 * second is the report form, where a second report of the same video is turned away. Before each
 * test, the stub server, the signed-in account, the storage permission and the cached player data
 * are set up, in that order. The player activity is then built and left running until its video
 * plays.
 */
package com.elnoren.mobile.player.course;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import base.app.player.video.StandardVideoPlayer;
import base.app.study.cache.TopicCache;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the course player opens: the in-video test's page, and the report of the video. */
@RunWith(RobolectricTestRunner.class)
public class CourseVideoWebTest {
    /**
     * The stub server is created fresh in setUp and stopped in tearDown, after the player activity
     * has been destroyed.
     */
    private StubServer server;
    private ActivityController<CoursePlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server starts before the sign-in and before the activity is built, so neither of
        // them runs without it.
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The player data is put in the shared cache under "CoursePlayer" before buildActivity, so
        // it is already there while setup() takes the activity through its lifecycle.
        TopicCache.getInstance().put("CoursePlayer", new CoursePlayerData(
                "{\"objectid\":\"v1001\",\"clazzId\":\"c9\",\"courseid\":\"c501\",\"jobid\":\"j1\",\"fastforward\":true}", "第一讲", "student"));
        controller = Robolectric.buildActivity(CoursePlayerActivity.class, new Intent().putExtra("webPageId", "p1")).setup();
        CourseVideoPlayer player = controller.get().findViewById(R.id.cvPlayer);
        // Waits until the player reports the playing state, so each test begins with the video
        // running rather than still loading.
        TestApp.waitFor(() -> player.getCurrentState() == StandardVideoPlayer.CURRENT_STATE_PLAYING);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void theTestAtItsSecondOpensItsPageWhoseOutcomeReachesThePlayer() {
        CourseVideoPlayer player = controller.get().findViewById(R.id.cvPlayer);
        // Moves playback forward by 300000 in the player's own units; at that point the player
        // must pause and start the test page.
        player.advance(300000);
        assertTrue(player.isPaused());
        // getNextStartedActivity removes the intent that the pause started, and that same intent
        // builds the page, so the page gets exactly the extras the player sent.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        CourseVideoWebActivity page = Robolectric.buildActivity(CourseVideoWebActivity.class, intent).setup().get();
        // The page's WebView belongs to the fragment in web_container; its shadow records the last
        // URL that was loaded.
        WebView web = ((WebAppViewerFragment) page.getSupportFragmentManager().findFragmentById(R.id.web_container)).getWebViewer();
        assertEquals("https://mooc.example/work/t1", shadowOf(web).getLastLoadedUrl());

        // the page tells the player not to go on: the page and the player close
        page.postMessage("{\"typeflag\":\"CXWEB_DATA_COURSE_VIDEO_WORK\",\"continue\":0}");
        // The finishing work is posted to the main looper, so the looper is run idle before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theVideoIsReportedOnceWithTheReasonGiven() throws Exception {
        // The report screen is not built automatically: the click only records an intent, which
        // both rounds below reuse.
        controller.get().findViewById(R.id.tvReport).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The array is read once, before any report is sent; both rounds check this same reference
        // afterwards.
        JsonArray reports = server.data.getAsJsonArray("reports");
        // Round 1 files the report and expects it stored with the source id and reason. Round 2
        // sends the same reason for the same video and expects the already-reported toast, with
        // the count still at 1.
        for (int i = 1; i <= 2; i++) {
            GroupReportActivity report = Robolectric.buildActivity(GroupReportActivity.class, intent).setup().get();
            ((EditText) report.findViewById(R.id.et_reason)).setText("内容不实");
            report.findViewById(R.id.btn_report).performClick();
            TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
            if (i == 1) {
                assertTrue(report.isFinishing());
                assertEquals("v1001", reports.get(0).getAsJsonObject().get("sourceIdstr").getAsString());
                assertEquals("内容不实", reports.get(0).getAsJsonObject().get("reason").getAsString());
                // The toast is cleared so that round 2's wait is met only by a new toast, not by
                // the one left over from round 1.
                ShadowToast.reset();
            } else {
                assertEquals("已举报过", ShadowToast.getTextOfLatestToast());
                assertEquals(1, reports.size());
            }
        }
    }
}
