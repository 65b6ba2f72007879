/*
 * Receives the user's answer to the privacy policy dialog: agree or disagree.
 */
package shared.core.app.privacy;

public interface PrivacyDialogListener {
    void onAgree();

    void onDisagree();
}
