package app.account;

/**
 * Hears the signed-in account change to another one (AccountManager.addAccountCallback).
 */
public interface AccountCallback {
    void onAccountChanged();
}
