/*
 * Checks the user-agent string built from the device model, locale, app version and install id,
 * that HTTP clients send it to the stub server, and that loading rights stores the signed-in
 * user's right in preferences. Tests that need the server start it themselves and stop it in
 * finally.
 */
package app.useragent;

import android.app.Application;
import android.os.Build;

import com.elnoren.mobile.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.rights.RightsManager;
import app.util.common.HttpLocationUtils;
import common.util.PreferenceUtils;
import e.g.v.l2.antiaddiction.AppProfile;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserAgentAndRightsTest {
    @Test
    @Config(qualifiers = "zh-rCN")
    public void userAgentCarriesDeviceAppAndInstallIdWithNonAsciiEscaped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Build.MODEL is overridden by reflection before initUserAgent so that the device part
        // contains non-ASCII text.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "小米 9");
        UserAgent.initUserAgent(app);
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Expected device info: the model, the language, the package with app name and version,
        // the version code read from the package manager, a fixed suffix and the install id.
        String device = " (device:小米 9) Language/zh_CN com.elnoren.mobile/SampleLearning_3_5.2.1_android_phone_"
                + versionCode + "_1 (@Kalimdor)_" + AppProfile.getInstance().getUniqueId();
        assertEquals(device, UserAgent.getDeviceInfo());
        assertEquals(System.getProperty("http.agent", "") + device.replace("小米", "\\u5c0f\\u7c73"), UserAgent.getUserAgent());
    }

    @Test
    public void requestsToTheServerCarryTheAppsUserAgent() throws Exception {
        StubServer server = StubServer.start();
        try {
            TestApp.signIn("13800000001", "study123");
            // The received agent is passed as the assertion message so a failure prints it.
            assertTrue(server.userAgent, server.userAgent.contains(" com.elnoren.mobile/SampleLearning_"));
            // The server records the trimmed agent, so a leading space left by an empty http.agent
            // is not expected.
            assertEquals(UserAgent.getUserAgent().trim(), server.userAgent);
            assertEquals(UserAgent.getUserAgent(), core.net.LocaleUtils.getUserAgent());
            // the Apache client of the play-URL loader too
            HttpLocationUtils.getString("https://passport.example/api/login/config");
            assertEquals(UserAgent.getUserAgent().trim(), server.userAgent);
        } finally {
            server.stop();
        }
    }

    @Test
    public void loadRightsStoresTheSignedInUsersPersonRight() throws Exception {
        StubServer server = StubServer.start();
        try {
            TestApp.signIn("13800000001", "study123");
            Application app = RuntimeEnvironment.getApplication();
            RightsManager.getInstance(app).loadRights();
            // Waits until the rights preference holds the value the stub server serves for the
            // signed-in user, since the stored value is only checked through polling.
            TestApp.waitFor(() -> "teacher".equals(PreferenceUtils.getString(app, RightsManager.RIGHTS_KEY, null)));
        } finally {
            server.stop();
        }
    }
}
