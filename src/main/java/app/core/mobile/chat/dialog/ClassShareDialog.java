/*
 * Shows a dialog with an invite code and two buttons: forward, which calls the bound listener, and
 * cancel. Subclasses change only the title.
 */
package app.core.mobile.chat.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;

/**
 * Shows a class's invite code, with a button to forward the invitation into a chat.
 */
public class ClassShareDialog {
    public interface ShareListener {
        void onForward();
    }

    protected final Context context;
    private ImInviteCodeInfo info;
    private ShareListener listener;

    public ClassShareDialog(Context context) {
        this.context = context;
    }

    /**
     * Must be called before show, which reads the code from info and calls the listener without
     * null checks.
     */
    public void bind(ImInviteCodeInfo info, ShareListener listener) {
        this.info = info;
        this.listener = listener;
    }

    /**
     * Overridden to change the dialog's title; the rest of the dialog stays the same.
     */
    protected int getTitleRes() {
        return R.string.chat_class_invite_code;
    }

    public void show() {
        // Cancel has no handler, so it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(getTitleRes()).setMessage(info.getInviteCode())
                .setPositiveButton(R.string.chat_forward, (dialog, which) -> listener.onForward())
                .setNegativeButton(R.string.cancel, null).show();
    }
}
