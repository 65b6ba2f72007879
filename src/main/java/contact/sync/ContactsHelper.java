package contact.sync;

import android.content.Context;

/** The helper of contact actions (add a friend, follow) of the lists. */
public class ContactsHelper {
    private static ContactsHelper instance;

    public static synchronized ContactsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsHelper();
        }
        return instance;
    }

    /** The name to show for a user: the name given (no remark names are kept yet). */
    public String getDisplayName(String puid, String name) {
        return name;
    }
}
