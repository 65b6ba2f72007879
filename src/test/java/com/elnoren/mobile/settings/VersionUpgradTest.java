/*
 * Checks the about screen against the stub server: the current version, the latest version and the
 * download link shown for a normal build. It also checks that a beta build's help button opens a
 * network check with three result lines.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionUpgradTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The stub server is started per test, and each test signs in for itself.
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aboutScreenShowsTheCurrentAndTheServersLatestVersion() throws Exception {
        TestApp.signIn("13800000001", "study123");
        VersionUpgradActivity activity = Robolectric.buildActivity(VersionUpgradActivity.class).setup().get();
        // The latest version arrives asynchronously, so the test waits until the field has any
        // text before comparing values.
        TestApp.waitFor(() -> activity.latestVersionView.getText().length() > 0);
        assertEquals("6.2.0", activity.latestVersionView.getText().toString());
        assertEquals("6.1.0", activity.curVersionView.getText().toString());
        assertEquals("https://apps.example/app/download", activity.downloadUrlView.getText().toString());
    }

    @Test
    public void theNetworkCheckOfABetaReachesTheServers() throws Exception {
        TestApp.signIn("13800000001", "study123");
        Bundle args = new Bundle();
        args.putBoolean("isBeta", true);
        // The beta flag is passed inside a Bundle under the "args" extra, not as an extra of its
        // own.
        VersionUpgradActivity about = Robolectric.buildActivity(VersionUpgradActivity.class, new Intent().putExtra("args", args)).setup().get();
        about.findViewById(R.id.btnHelp).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(PingActivity.class.getName(), next.getComponent().getClassName());
        PingActivity ping = Robolectric.buildActivity(PingActivity.class, next).setup().get();
        // The check is done when the result text has exactly three newline-separated lines; one of
        // them must show the passport host as reachable.
        TestApp.waitFor(() -> ping.resultView.getText().toString().split("\n").length == 3);
        assertTrue(ping.resultView.getText().toString().contains("passport.example：可连接"));
    }
}
