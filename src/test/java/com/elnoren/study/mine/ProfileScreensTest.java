/*
 * Robolectric tests drive the profile screens of the signed-in user and of other people against a
 * StubServer, checking both what the screens show and what the stub's JSON data holds afterwards.
 * Each test signs in through TestApp and builds an activity with setup(). It then polls with
 * TestApp.waitFor until the asynchronous answers have reached the views. Clicks go through click,
 * which moves the shadow clock forward before each one, and setUp also resets TestApp's fast-click
 * state. serverName reads the stub's account data directly to confirm that a save reached the
 * server and not only the screen.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.login.personalInfo.PersonNameEditActivity;
import com.elnoren.mobile.personalinfo.dynamic.DynamicFragment;
import com.elnoren.mobile.personalinfo.dynamic.NoteListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.settings.AccountProfileActivity;
import com.google.gson.JsonElement;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import contact.sync.ContactManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /**
     * A new stub is started in setUp and stopped in tearDown, so each test gets its own server;
     * changes a test makes to server.data go to that server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a TextView's current text by id; the cast throws ClassCastException if the id belongs
     * to a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Advancing the shadow clock by one second before every click keeps successive clicks a
        // second apart in app time, even though the test runs them back to back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /**
     * Scans the stub's accounts array for the entry whose user.puid matches and returns that
     * user's name, or null when no entry matches, so it reports what the server stores rather than
     * what the app cached.
     */
    private String serverName(String puid) {
        for (JsonElement account : server.data.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().getAsJsonObject("user").get("puid").getAsString().equals(puid)) {
                return account.getAsJsonObject().getAsJsonObject("user").get("name").getAsString();
            }
        }
        return null;
    }

    @Test
    public void myHomepageShowsTheHeaderAndTheServersCounts() throws Exception {
        TestApp.signIn("13800000001", "study123");
        // setup() takes the activity through create, start and resume, and the header and count
        // requests start from there.
        Activity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // the praise count and the follow counts come in separate answers
        TestApp.waitFor(() -> text(activity, R.id.tv_great).equals("12") && text(activity, R.id.tv_attention).equals("1")
                && text(activity, R.id.tv_fans).equals("2"));
        assertEquals("张三", text(activity, R.id.tv_name));
    }

    @Test
    public void notesComeTwentyToAPageUntilTheLast() throws Exception {
        TestApp.signIn("13800000001", "study123");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // noteList returns null until the note tab exists and has an adapter, so the null check
        // has to come first in the condition; the first page holds 20 notes.
        TestApp.waitFor(() -> noteList(activity) != null && noteList(activity).adapter.getItemSource().getItems().size() == 20);
        NoteListFragment notes = noteList(activity);
        // With a full first page the footer expects more; startLoading asks for the next one,
        // three more notes bring the total to 23, and after that hasMore reports false.
        assertTrue(notes.loadMoreFooter.hasMore());
        notes.loadMoreFooter.startLoading();
        TestApp.waitFor(() -> notes.adapter.getItemSource().getItems().size() == 23);
        assertEquals(false, notes.loadMoreFooter.hasMore());
    }

    /**
     * Walks two levels of child fragments: the fragment in fragment_container, its DynamicFragment
     * child, then that child's tab fragments, returning the first NoteListFragment whose adapter
     * is set, or null while it is not there yet.
     */
    private static NoteListFragment noteList(MyInfoActivity activity) {
        Fragment myInfo = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment child : myInfo.getChildFragmentManager().getFragments()) {
            if (child instanceof DynamicFragment) {
                for (Fragment tab : child.getChildFragmentManager().getFragments()) {
                    if (tab instanceof NoteListFragment && ((NoteListFragment) tab).adapter != null) {
                        return (NoteListFragment) tab;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void aNameChangeIsSavedOnTheServerAndSignOutLeaves() throws Exception {
        TestApp.signIn("13800000001", "study123");
        Activity edit = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
        // A user of a unit (fid 2001) may not change the name here: a dialog says so.
        click(edit, R.id.cv_name);
        // No started activity means the name editor did not open; the dialog is closed with its
        // negative button before the editor is opened directly.
        assertNull(shadowOf(edit).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The editor is given the signed-in account as the "userInfo" parcelable inside an "args"
        // bundle, and the starting name it shows comes from that account.
        Bundle args = new Bundle();
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        Intent intent = new Intent().putExtra("args", args);
        Activity nameEdit = Robolectric.buildActivity(PersonNameEditActivity.class, intent).setup().get();
        assertEquals("张三", ((EditText) nameEdit.findViewById(R.id.et_person_info)).getText().toString());

        ((EditText) nameEdit.findViewById(R.id.et_person_info)).setText(" ");
        click(nameEdit, R.id.btn_person_info_save);
        TestApp.waitFor(() -> "姓名不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张三", serverName("100001"));

        ((EditText) nameEdit.findViewById(R.id.et_person_info)).setText("张小三");
        click(nameEdit, R.id.btn_person_info_save);
        // A valid save finishes the editor; after that, both the stub and the still-open edit
        // screen hold the new name.
        TestApp.waitFor(nameEdit::isFinishing);
        assertEquals("张小三", serverName("100001"));
        assertEquals("张小三", text(edit, R.id.tv_name));

        // Sign-out is confirmed with the dialog's positive button; idling the main looper runs the
        // posted work, after which the account is cleared and the edit screen is finishing.
        click(edit, R.id.cv_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountManager.getInstance().getAccount());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void followThenUnfollowChangesTheServersState() throws Exception {
        TestApp.signIn("13800000002", "study456");
        // The page is opened with both a puid and a uid for the same person; it starts in the
        // not-followed state with zero fans.
        Intent intent = new Intent().putExtra("puid", "100003").putExtra("uid", "100003");
        Activity activity = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
        TestApp.waitFor(() -> text(activity, R.id.btn_follow).equals("关注") && text(activity, R.id.tv_fans).equals("0"));
        assertEquals("王五", text(activity, R.id.tv_name));
        assertEquals("", text(activity, R.id.tv_phone));

        // Each click toggles the follow on the server; the button label and the fan count change
        // together, from 0 to 1 and back to 0.
        click(activity, R.id.btn_follow);
        TestApp.waitFor(() -> text(activity, R.id.btn_follow).equals("取消关注") && text(activity, R.id.tv_fans).equals("1"));

        click(activity, R.id.btn_follow);
        TestApp.waitFor(() -> text(activity, R.id.btn_follow).equals("关注") && text(activity, R.id.tv_fans).equals("0"));
    }

    /** A person without a uid has no chat: their card goes into the chat that the user picks. */
    @Test
    public void chatWithAPersonWithoutUidSendsTheirCardToThePickedChat() throws Exception {
        TestApp.signIn("13800000001", "study123");
        // Dropping the ContactManager instance keeps contact data from an earlier test from
        // answering this lookup.
        ContactManager.resetInstance();
        Activity page = Robolectric.buildActivity(PersonalInfoActivity.class, new Intent().putExtra("puid", "100004")).setup().get();
        TestApp.waitFor(() -> text(page, R.id.tv_name).equals("赵六"));
        click(page, R.id.btn_chat);
        // The picker is built from the intent the profile page started. Every row except the named
        // chat is unchecked, so exactly one target is picked before OK.
        CreateChatOrAddMemberActivity picker = Robolectric.buildActivity(CreateChatOrAddMemberActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        TestApp.waitFor(() -> picker.listView.getCount() > 0);
        for (int i = 0; i < picker.listView.getCount(); i++) {
            picker.listView.setItemChecked(i, "李四".equals(picker.listView.getItemAtPosition(i)));
        }
        picker.findViewById(R.id.btn_ok).performClick();
        TestApp.waitFor(picker::isFinishing);
        // The card arrives as a text message in the picked chat's conversation, its body holding
        // the person's name, phone and email.
        EMMessage card = EMClient.getInstance().chatManager().getConversation("100002").getLastMessage();
        assertEquals("[名片] 赵六 13800000004 zhaoliu@school.example", ((EMTextMessageBody) card.getBody()).getMessage());
    }

    @Test
    public void accountProfileShowsTheAccountsPhone() throws Exception {
        TestApp.signIn("13800000001", "study123");
        Activity activity = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        // Waiting for the unit name makes sure the account data has loaded before the phone number
        // is read.
        TestApp.waitFor(() -> text(activity, R.id.tv_unit).equals("第一中学"));
        assertEquals("13800000001", text(activity, R.id.tv_phone_number));
    }
}
