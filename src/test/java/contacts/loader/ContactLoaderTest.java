/*
 * Tests lookups by uid through ContactLoader against a StubServer. The shared callback records
 * each answer as the person's name or "not found", so a test can check both the order and the
 * number of answers. setUp clears both the ContactManager and ContactLoader singletons so no
 * instance carries over between tests.
 */
package contacts.loader;

import com.elnoren.mobile.TestApp;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import contact.sync.ContactManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {
    private StubServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Both methods append to events; one lookup can therefore leave two entries, a local miss
     * followed by the server's answer.
     */
    private final ContactLoader.ContactCallback callback = new ContactLoader.ContactCallback() {
        public void onFound(ContactPersonInfo person) {
            events.add(person.getName());
        }

        public void onNotFound() {
            events.add("not found");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ContactManager.resetInstance();
        ContactLoader.clearInstance();
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A lookup by uid misses the local store, comes from the server and is kept: the next one is answered locally. */
    @Test
    public void lookupComesFromTheServerThenFromTheLocalStore() throws Exception {
        ContactLoader loader = ContactLoader.getInstance(RuntimeEnvironment.getApplication());
        // The first lookup reports not found from the local store and then the person from the
        // server, in that order.
        loader.getPersonInfo("200001", callback);
        TestApp.waitFor(() -> events.size() == 2);
        assertEquals("[not found, 赵敏]", events.toString());

        // With the server stopped the second lookup still answers, and it does so before the
        // assertion without any wait, so the person came from the store the first lookup filled.
        server.stop();
        events.clear();
        loader.getPersonInfo("200001", callback);
        assertEquals("[赵敏]", events.toString());
    }

    /** An id the server does not know is reported once, as not found. */
    @Test
    public void unknownIdIsNotFound() throws Exception {
        // Waiting, sleeping 300 ms and checking again confirms that no second answer arrives later
        // for an unknown id.
        ContactLoader.getInstance(RuntimeEnvironment.getApplication()).getPersonInfo("999999", callback);
        TestApp.waitFor(() -> events.size() == 1);
        Thread.sleep(300);
        TestApp.waitFor(() -> events.size() == 1);
        assertEquals("[not found]", events.toString());
    }

    /** A batch load by uids stores the persons the server returns and hands them to the callback. */
    @Test
    public void batchLoadStoresTheServersPersons() throws Exception {
        List<Object> loaded = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        uids.add("200002");
        uids.add("200003");
        // The result is the list of persons the server returned; afterwards ContactManager answers
        // one of the uids from its own store.
        ContactLoader.getInstance(RuntimeEnvironment.getApplication()).loadUsers(uids, new common.async.AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                loaded.add(result);
            }
        });
        TestApp.waitFor(() -> !loaded.isEmpty());
        assertEquals(2, ((List<?>) loaded.get(0)).size());
        assertEquals("周洁", ContactManager.getInstance(RuntimeEnvironment.getApplication()).getPersonInfo("200003").getName());
    }
}
