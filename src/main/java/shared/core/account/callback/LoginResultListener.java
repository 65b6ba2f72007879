package shared.core.account.callback;

public interface LoginResultListener {
    void onStart();

    void onSuccess();

    void onError(String message);

    /** The account name that the server signed in, to be remembered for the next sign-in. */
    void onAccountResolved(String username);

    /** The server asks the user to verify the account with the phone before signing in. */
    void onNavigate(String account, String phone);
}
