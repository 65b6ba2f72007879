package com.elnoren.mobile.settings;

import com.elnoren.mobile.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VersionUpgradTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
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
        TestApp.waitFor(() -> activity.latestVersionView.getText().length() > 0);
        assertEquals("6.2.0", activity.latestVersionView.getText().toString());
        assertEquals("6.1.0", activity.curVersionView.getText().toString());
        assertEquals("https://apps.example/app/download", activity.downloadUrlView.getText().toString());
    }
}
