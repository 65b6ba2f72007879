package com.elnoren.mobile;

import android.arch.lifecycle.ViewModelProvider;
import android.os.Looper;

import com.android.common.utils.CommonUtils;
import com.elnoren.study.account.AccountManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shared.core.account.callback.LoginResultListener;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the main thread and the server stand-in, signing in, the click guard, the
 * view-model factory.
 */
public final class TestApp {
    private TestApp() {
    }

    /**
     * Runs the main looper, its clock moving on (lists that load after a delay), until the condition holds (5 s at
     * most) and asserts it.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Lets the last test's loads finish, signs out, then signs in with an account of the server stand-in and waits for it; clears the click guard and
     * the view-model factory.
     */
    public static void signIn(String account, String password) throws Exception {
        resetFastClick();
        resetViewModelFactory();
        // Loads that the last test left running report to the main thread first, while its user is still signed in.
        for (int i = 0; i < 4 && AccountManager.getInstance().getAccount() != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AccountManager.getInstance().signOut();
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), account, null, password, new LoginResultListener() {
            public void onStart() { }
            public void onSuccess() { }
            public void onError(String message) { }
            public void onAccountResolved(String username) { }
            public void onNavigate(String account, String phone) { }
        });
        waitFor(() -> AccountManager.getInstance().getAccount() != null);
    }

    /** Clears the fast-click guard, whose last click time outlives a test while the fake clock does not. */
    public static void resetFastClick() throws Exception {
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    /**
     * Drops the support library's shared view-model factory, which keeps the application of the first test that made
     * one: its view models would read that test's files and databases.
     */
    public static void resetViewModelFactory() throws Exception {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }
}
