package app.core.mobile.contacts.event;

import com.elnoren.mobile.main.Model.CurrentUserAuth;

/**
 * Keeps what the contacts events tell about the signed-in user: the role in the current unit, or null
 * while none is known.
 */
public class ContactEventListener {
    private static final ContactEventListener INSTANCE = new ContactEventListener();
    private CurrentUserAuth currentAuth;

    public static ContactEventListener getInstance() {
        return INSTANCE;
    }

    public CurrentUserAuth getCurrentAuth() {
        return currentAuth;
    }
}
