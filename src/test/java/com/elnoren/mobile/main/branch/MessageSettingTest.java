/*
 * Tests the message settings screen. Local switches are written to SharedPreferences at once,
 * while the detail switch goes through a confirmation sheet and the server and is put back when
 * the server cannot be reached. NoticeSettingsStore.noticeDetailFlag is static state shared across
 * screens and tests: setUp resets it and the tests assert on it. clickSheetItem finds the
 * confirmation item by its text anywhere under the activity's content view.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.mine.person.NoticeSettingsStore;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // the detail switch comes on with the server's answer, not with what an earlier test left in the store
        NoticeSettingsStore.noticeDetailFlag = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int stored(MessageSettingActivity activity, String key) {
        // Keys are the prefix followed by "100001"; the default of -1 tells a key that was never
        // written from one written as 0.
        return activity.getSharedPreferences(NoticeSettingsStore.PREFS, Context.MODE_PRIVATE).getInt(key + "100001", -1);
    }

    /** Finds the text of the action sheet put over the screen and clicks it. */
    private static boolean clickSheetItem(View view, String text) {
        // Only a TextView with exactly this text and a click listener matches; a plain label with
        // the same text is passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search that stops at the first item clicked; false means no matching
                // item anywhere under the view.
                if (clickSheetItem(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void notificationChangesAreSavedAndTheDetailSettingGoesToTheServer() throws Exception {
        TestApp.signIn("13800000001", "study123");
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        // The detail switch comes on once the server's answer arrives, which setUp's reset
        // guarantees is not a leftover.
        TestApp.waitFor(() -> activity.noticeDetailSwitch.isChecked());

        activity.noticeDialogSwitch.setChecked(false);
        // Turning the dialog switch off stores 1 under the dialog key and hides the popup-type
        // row.
        assertEquals(1, stored(activity, NoticeSettingsStore.noticeDialogKeyPrefix));
        assertEquals(View.GONE, activity.noticePopupType.getVisibility());

        activity.noticeDetailSwitch.setChecked(false);
        // Unchecking the detail switch only opens the sheet; the change goes ahead after its close
        // item is clicked.
        assertTrue(clickSheetItem(activity.findViewById(android.R.id.content), activity.getString(R.string.msg_notice_close)));
        // The detail key is written only after the server answers, hence the wait.
        TestApp.waitFor(() -> stored(activity, NoticeSettingsStore.noticeDetailKeyPrefix) == 0);

        // reopened, the screen shows the server's answer, not the flag an earlier screen left
        NoticeSettingsStore.noticeDetailFlag = 1;
        // The flag was set to 1 just above so this screen can show it takes the server's 0
        // instead.
        MessageSettingActivity reopened = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        TestApp.waitFor(() -> NoticeSettingsStore.noticeDetailFlag == 0 && !reopened.noticeDetailSwitch.isChecked());
        assertFalse(reopened.noticeDetailSwitch.isChecked());
    }

    @Test
    public void aDetailChangeTheServerDoesNotTakePutsTheSwitchBack() throws Exception {
        TestApp.signIn("13800000001", "study123");
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        TestApp.waitFor(() -> activity.noticeDetailSwitch.isChecked());
        // With the server stopped, the detail request cannot succeed.
        server.stop();

        activity.noticeDetailSwitch.setChecked(false);
        clickSheetItem(activity.findViewById(android.R.id.content), activity.getString(R.string.msg_notice_close));
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.setting_checkbox_close_fail), ShadowToast.getTextOfLatestToast());
        // On failure the switch is checked again and the static flag keeps its earlier value of 1.
        assertTrue(activity.noticeDetailSwitch.isChecked());
        assertEquals(1, NoticeSettingsStore.noticeDetailFlag);
    }
}
