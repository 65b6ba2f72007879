/*
 * A DialogFragment that builds an AlertDialog with a title, a message, and agree and disagree
 * buttons. Each button looks up the listener from PrivacyPolicyHelper at click time, so whichever
 * listener is bound then gets the answer. AlertDialog closes after either button. Cancelling with
 * back or an outside tap calls neither method.
 */
package shared.core.app.privacy;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;

/**
 * Asks the user to agree to the privacy policy; the answer goes to the listener bound in PrivacyPolicyHelper.
 */
public class PrivacyPolicyDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.privacy_policy_title)
                .setMessage(R.string.privacy_policy_message)
                .setPositiveButton(R.string.privacy_policy_agree, (dialog, which) -> PrivacyPolicyHelper.getDialogListener().onAgree())
                .setNegativeButton(R.string.privacy_policy_disagree, (dialog, which) -> PrivacyPolicyHelper.getDialogListener().onDisagree())
                .create();
    }
}
