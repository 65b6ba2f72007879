/*
 * Caches contacts in memory for the life of the process, keyed by uid, in a map that several
 * threads may use.
 */
package contact.sync;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The contacts looked up in this process, by uid. */
public class ContactCache {
    private static final ContactCache INSTANCE = new ContactCache();
    private final Map<String, ContactPersonInfo> contacts = new ConcurrentHashMap<>();

    public static ContactCache getInstance() {
        return INSTANCE;
    }

    public ContactPersonInfo getPersonInfo(String uid) {
        // The null check is needed because ConcurrentHashMap rejects null keys.
        return uid != null ? contacts.get(uid) : null;
    }

    public void saveContact(ContactPersonInfo person) {
        // A person without a uid is not cached; a later save with the same uid replaces the
        // earlier one.
        if (person.getUid() != null) {
            contacts.put(person.getUid(), person);
        }
    }
}
