/*
 * Checks the sign-in screen: sending a signed-in user on to the main tabs, a server sign-in,
 * validation messages, and the privacy consent and agreement box that gate sign-in. setUp signs
 * out and resets the fast-click guard, so every test starts signed out. Each sign-in attempt first
 * moves the clock ahead by one second.
 */
package com.elnoren.mobile.study.account;

import com.elnoren.mobile.TestApp;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shared.core.app.privacy.ConsentHelper;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The account is cleared here because an earlier test may have left one signed in.
        AccountManager.getInstance().signOut();
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Consent is granted on the activity before setup(), so it is already in place when the
     * activity is created; open(false) leaves it ungranted, and the privacy dialog shows.
     */
    private LoginActivity open(boolean consented) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        if (consented) {
            ConsentHelper.grantConsent(controller.get(), null);
        }
        return controller.setup().get();
    }

    /**
     * Whether the agreement box is ticked is set on each call, so one activity can be tried both
     * with and without agreement.
     */
    private void signIn(LoginActivity activity, String account, String password, boolean agree) {
        activity.accountInput.setText(account);
        activity.passwordInput.setText(password);
        ((CheckBox) activity.privacyAgreementView.findViewById(R.id.cb_agreement)).setChecked(agree);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.loginButton.performClick();
    }


    @Test
    public void launcherShowsSignInWhenSignedOutAndMainTabsWhenSignedIn() throws Exception {
        LoginActivity signedOut = open(true);
        // While signed out, the launcher starts nothing and stays open; after the sign-in, a
        // second launch goes straight to the main tabs and finishes itself.
        assertNull(shadowOf(signedOut).getNextStartedActivity());
        assertFalse(signedOut.isFinishing());

        signIn(signedOut, "13800000001", "study123", true);
        TestApp.waitFor(() -> AccountManager.getInstance().getAccount() != null);

        LoginActivity signedIn = open(true);
        Intent next = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(signedIn.isFinishing());
    }

    @Test
    public void signInWithAServerAccountOpensMainTabs() throws Exception {
        LoginActivity activity = open(true);
        // The spaces around the account are part of the test: this sign-in must still succeed and
        // load the server's name and puid.
        signIn(activity, " 13800000001 ", "study123", true);
        // peek does not consume the intent, so the get that follows still finds it.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张三", AccountManager.getInstance().getAccount().getName());
        assertEquals("100001", AccountManager.getInstance().getAccount().getPuid());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsMessageAndStays() throws Exception {
        LoginActivity activity = open(true);
        signIn(activity, "13800000001", "wrong", true);
        TestApp.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccountManager.getInstance().getAccount());

        // Empty fields are rejected before any request is sent, so the toasts are checked right
        // away, without waitFor.
        signIn(activity, "", "study123", false);
        assertEquals(activity.getString(R.string.string_account_enter_phone_number), ShadowToast.getTextOfLatestToast());
        signIn(activity, "13800000001", "", false);
        assertEquals(activity.getString(R.string.string_account_enter_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyConsentAndAgreementBoxGateSignIn() throws Exception {
        LoginActivity activity = open(false);
        assertTrue(activity.privacyDialog.getDialog().isShowing());
        // The dialog is dismissed without granting consent; running the looper lets the dismissal
        // take effect before the sign-in click.
        activity.privacyDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        signIn(activity, "13800000001", "study123", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the privacy dialog comes back instead", activity.privacyDialog.getDialog().isShowing());

        // With consent granted and the box left unticked, the click shows the agreement popup
        // instead of signing in.
        ConsentHelper.grantConsent(activity, null);
        signIn(activity, "13800000001", "study123", false);
        PopupWindow tip = activity.agreementDialog.getPopup();
        assertTrue(tip.isShowing());
        // Sleeps 300 ms and runs the looper, so any delayed work has run before checking that no
        // account was signed in.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountManager.getInstance().getAccount());
    }
}
