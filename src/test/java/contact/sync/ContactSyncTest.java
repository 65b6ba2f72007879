/*
 * Tests contact synchronisation through ContactManager against a StubServer. sync starts
 * loadContactData and waits for its callback. names lists the persons the local DAO holds as
 * name/dept pairs. setUp starts a new stub, drops the ContactManager instance and clears its
 * static syncing flag, so state left by an earlier test does not carry into this one.
 */
package contact.sync;

import com.elnoren.mobile.TestApp;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import common.async.AsyncCallback;
import contact.sync.dao.ContactPersonDao;
import contact.sync.dao.MultipleUnitsDao;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ContactManager.resetInstance();
        ContactManager.syncing = false;
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The result is collected in a list because the waitFor lambda can only read an effectively
     * final reference; the first result is returned, and it is null when the sync fails.
     */
    private Object sync() throws Exception {
        List<Object> results = new ArrayList<>();
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).loadContactData(new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                results.add(result);
            }
        });
        TestApp.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        // Names appear in the order getPersons returns them, and the expected strings pin that
        // order.
        for (ContactPersonInfo person : ContactPersonDao.getInstance(RuntimeEnvironment.getApplication()).getPersons()) {
            names.append(person.getName()).append('/').append(person.getDept()).append(' ');
        }
        return names.toString().trim();
    }

    /** A sync stores the user's units and contacts; a later one brings in what changed on the server. */
    @Test
    public void syncStoresTheServersContactsAndReplacesChangedOnes() throws Exception {
        sync();
        assertEquals("第一中学", MultipleUnitsDao.getInstance(RuntimeEnvironment.getApplication()).getUnits().get(0).getName());
        assertEquals("陈晨/计算机学院 李四/计算机学院 王五/好友 张三/计算机学院 赵敏/教务处 周洁/好友", names());

        // Renames one person in the stub data and gives it a newer updated timestamp; after the
        // second sync only that entry's name has changed in the store.
        for (JsonElement element : server.data.getAsJsonObject("contacts").getAsJsonArray("persons")) {
            JsonObject person = element.getAsJsonObject();
            if (person.get("uid").getAsString().equals("200001")) {
                person.addProperty("name", "赵敏敏");
                person.addProperty("updated", 1800000000000L);
            }
        }
        sync();
        assertEquals("陈晨/计算机学院 李四/计算机学院 王五/好友 张三/计算机学院 赵敏敏/教务处 周洁/好友", names());
    }

    /** When the server cannot be reached the sync reports no result and the stored contacts stay. */
    @Test
    public void failedSyncKeepsTheStoredContacts() throws Exception {
        sync();
        // With the server stopped the callback receives null, yet the six persons stored by the
        // first sync are all still there.
        server.stop();
        assertNull(sync());
        assertEquals(6, ContactPersonDao.getInstance(RuntimeEnvironment.getApplication()).getPersons().size());
    }
}
