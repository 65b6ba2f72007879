/*
 * Drives the main screen against a StubServer with a signed-in user and checks the contacts tab.
 * One test reads the person rows of the tab's list after the contacts sync. The other opens the
 * search screen from the tab, types a name and follows a tap to the person's page. Setup starts
 * the server and resets the contact manager singleton before signing in, so each test syncs from
 * scratch; teardown stops the server.
 */
package app.contacts.allmode;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.mine.PersonalInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import contact.sync.ContactManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Cleared so that contacts loaded in an earlier test are not shown in place of the
        // server's contacts.
        ContactManager.resetInstance();
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The second tab lists the signed-in user's contacts from the server: friends and unit colleagues, by pinyin. */
    @Test
    public void contactsTabListsTheServersContacts() throws Exception {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Index 1 selects the contacts tab. The fragment is then found under its class name, the
        // tag it was added with.
        activity.tabHost.setCurrentTab(1);
        AllContactModeFragment fragment = (AllContactModeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AllContactModeFragment.class.getName());
        // The sync finishes in the background, so the test waits until the fragment counts at
        // least one person before reading the list.
        TestApp.waitFor(() -> fragment.personCount > 0);
        ListView list = fragment.listView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter holds items besides people, so only ContactPersonInfo items are
            // collected, in list order.
            if (list.getAdapter().getItem(i) instanceof ContactPersonInfo) {
                names.add(((ContactPersonInfo) list.getAdapter().getItem(i)).getName());
            }
        }
        assertEquals("[陈晨, 李四, 王五, 张三, 赵敏, 周洁]", names.toString());
    }

    /** The tab's search finds the synced contacts by name; a tap opens the person's page. */
    @Test
    public void searchFindsContactsByNameAndOpensThePersonsPage() throws Exception {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.tabHost.setCurrentTab(1);
        AllContactModeFragment fragment = (AllContactModeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AllContactModeFragment.class.getName());
        TestApp.waitFor(() -> fragment.personCount > 0);
        fragment.searchView.performClick();
        // The search screen is built from the intent the tab started for a result, so it receives
        // the same extras the tab passed.
        AllPersonSearchActivity search = Robolectric.buildActivity(AllPersonSearchActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("李");
        // Exactly one synced contact matches the typed character.
        assertEquals(1, search.listView.getCount());
        search.listView.performItemClick(null, 0, 0);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), page.getComponent().getClassName());
        // The person page receives the matched person's id in the uid extra.
        assertEquals("100002", page.getStringExtra("uid"));
    }
}
