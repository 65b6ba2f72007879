package common.core.modules.auth;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;

/**
 * Asks the user to agree to the real-name rule before an upload: agreeing goes on, cancelling backs out.
 */
public class RealNameChecker {
    public interface ConfirmCallback {
        void onAgree();
    }

    public interface CancelCallback {
        void onCancel();
    }

    public static void check(Activity activity, String message, ConfirmCallback confirm, CancelCallback cancel) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(android.R.string.ok, (d, which) -> confirm.onAgree())
                .setNegativeButton(android.R.string.cancel, (d, which) -> cancel.onCancel());
        dialog.show();
    }
}
