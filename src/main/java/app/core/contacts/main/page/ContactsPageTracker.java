package app.core.contacts.main.page;

import app.core.common.log.Logger2;

/** Records the contacts page a screen was opened from (analytics: logged). */
public class ContactsPageTracker {

    public static void record(String page) {
        Logger2.printWithTag("ContactsPage", page);
    }
}
