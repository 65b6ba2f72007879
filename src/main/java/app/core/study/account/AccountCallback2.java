package app.core.study.account;

/**
 * Runs once an account is signed in (AccountManager.requireAccount).
 */
public interface AccountCallback2 {
    void onAccountReady();
}
