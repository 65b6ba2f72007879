/*
 * Drives the account screens from the signed-in state against the stub server. The password change
 * is followed by a sign-out, and then sign-in is tried again with the old and the new passwords.
 * The phone edit is checked through empty, malformed and valid input. Binding a unit is checked
 * with an unknown name and then a known one. Two helpers do the clicking: open clicks a view and
 * builds the activity it started from the recorded intent, and save types a value and clicks a
 * button. Both move the clock ahead first, so back-to-back clicks still count.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.branch.MessageSettingActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.settings.AccountProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.mine.MineFragment;
import shared.core.account.callback.LoginResultListener;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    /**
     * Each test gets its own server, started before the sign-in and stopped after the test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks the view (past the fast-click guard) and returns the activity it started, created. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        from.findViewById(id).performClick();
        // The intent is taken from the shadow of the clicking activity, and its class name is
        // checked before building. A click that starts the wrong screen therefore fails here and
        // not inside setup().
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Setting the text before moving the clock and clicking means the value is in the field when
     * the click handler reads it.
     */
    private static void save(Activity activity, int input, String value, int button) {
        ((EditText) activity.findViewById(input)).setText(value);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(button).performClick();
    }

    @Test
    public void settingsOfTheMeTabChangeThePasswordThatSignsIn() throws Exception {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        // The Me tab is tagged with the fragment's class name. Its transaction is run at once on
        // the next line, so the lookup by that tag finds the fragment without waiting.
        controller.get().tabHost.setCurrentTabByTag(MineFragment.class.getName());
        controller.get().getSupportFragmentManager().executePendingTransactions();
        MineFragment mine = (MineFragment) controller.get().getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
        // The profile is loaded asynchronously, so the test waits for it before opening settings
        // and checking the invite code shown there.
        TestApp.waitFor(() -> mine.viewModel.getProfileData().getValue() != null);
        AppSettingActivity settings = open(controller.get(), R.id.cv_settings, AppSettingActivity.class);
        assertEquals("ZS2001", ((TextView) settings.findViewById(R.id.tv_invite_code)).getText().toString());
        // The message and about screens are only opened and checked for type. Each open consumes
        // its own intent, so settings stays usable for the next click.
        open(settings, R.id.setting_message, MessageSettingActivity.class);
        open(settings, R.id.setting_about, VersionUpgradActivity.class);

        // The profile screen is opened from settings, and the password screen is opened from that
        // profile screen.
        Activity pwd = open(open(settings, R.id.setting_account, AccountProfileActivity.class), R.id.settings_update_password, SettingPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("newpass1");
        save(pwd, R.id.et_old_pwd, "wrong", R.id.btn_save_pwd);
        TestApp.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        save(pwd, R.id.et_old_pwd, "study123", R.id.btn_save_pwd);
        TestApp.waitFor(pwd::isFinishing);
        controller.destroy();

        // The array has one slot so the anonymous listener can store the error message into a
        // variable that stays effectively final.
        String[] error = new String[1];
        AccountManager.getInstance().signOut();
        // This login uses the old password, "study123", so it has to fail. The test goes on only
        // after onError has stored a message, and then the new password must sign in.
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000001", null, "study123", new LoginResultListener() {
            public void onStart() { }
            public void onSuccess() { }
            public void onError(String message) { error[0] = message; }
            public void onAccountResolved(String username) { }
            public void onNavigate(String account, String phone) { }
        });
        TestApp.waitFor(() -> error[0] != null);
        TestApp.signIn("13800000001", "newpass1");
    }

    @Test
    public void thePhoneIsCheckedAndKept() throws Exception {
        Activity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        Activity edit = open(profile, R.id.settings_phone, PersonEmailPhoneEditActivity.class);
        // Three saves on the same screen: empty input and "12345" each give their own toast and
        // leave the screen open, and only the valid number closes it.
        save(edit, R.id.et_person_info, "", R.id.btn_person_info_save);
        TestApp.waitFor(() -> "手机号不能为空".equals(ShadowToast.getTextOfLatestToast()));
        save(edit, R.id.et_person_info, "12345", R.id.btn_person_info_save);
        TestApp.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        save(edit, R.id.et_person_info, "13900000009", R.id.btn_person_info_save);
        TestApp.waitFor(edit::isFinishing);
        // The new number must reach the server's first account and must also appear on the profile
        // screen that is still open; the profile updates later, so the test waits for it.
        assertEquals("13900000009", server.data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("user").get("phone").getAsString());
        TestApp.waitFor(() -> "13900000009".equals(((TextView) profile.findViewById(R.id.tv_phone_number)).getText().toString()));
    }

    @Test
    public void aUnitIsBoundByItsName() throws Exception {
        Activity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        // The test waits for the current unit to load before opening the unit list, which starts
        // with exactly one entry.
        TestApp.waitFor(() -> "第一中学".equals(((TextView) profile.findViewById(R.id.tv_unit)).getText().toString()));
        UnitListActivity units = open(profile, R.id.settings_unit, UnitListActivity.class);
        assertEquals(1, ((ListView) units.findViewById(R.id.lv_units)).getCount());
        // An unknown unit name gives a toast; a known name is added to the list's names, and the
        // screen sets isRefresh to true in its result intent.
        save(units, R.id.et_unit_name, "第九中学", R.id.btn_bind_unit);
        TestApp.waitFor(() -> "单位不存在".equals(ShadowToast.getTextOfLatestToast()));
        save(units, R.id.et_unit_name, "第二中学", R.id.btn_bind_unit);
        TestApp.waitFor(() -> units.names.contains("第二中学"));
        assertTrue(shadowOf(units).getResultIntent().getBooleanExtra("isRefresh", false));
    }
}
