package app.account;

/**
 * An AccountListener that does nothing; override what is needed.
 */
public abstract class AccountListenerAdapter implements AccountListener {
    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }
}
