/*
 * Gives an empty onLoggedIn so subclasses override only the events they need.
 */
package shared.core.account.callback;

public abstract class AccountListenerAdapter {
    public void onLoggedIn() {
    }
}
