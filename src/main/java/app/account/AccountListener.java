package app.account;

/**
 * Hears the user sign in and sign out (AccountManager.addAccountListener).
 */
public interface AccountListener {
    void onLogin();

    void onLogout();
}
