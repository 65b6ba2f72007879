/*
 * Builds and shows an alert dialog through a chained wrapper around AlertDialog.Builder: each
 * setter passes its value to the builder and returns the wrapper, show builds and displays the
 * dialog, and dismiss closes the dialog that show made.
 */
package app.core.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A message with a confirm button.
 */
public class ConfirmDialog {
    private final AlertDialog.Builder builder;
    /**
     * The dialog from the latest show call; it stays null until then, so dismiss before show does
     * nothing.
     */
    private AlertDialog dialog;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public ConfirmDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public ConfirmDialog setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ConfirmDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialog setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    public ConfirmDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public ConfirmDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public ConfirmDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public ConfirmDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    /**
     * Each call builds a new dialog from the builder's current settings and keeps only this latest
     * one for dismiss.
     */
    public AlertDialog show() {
        dialog = builder.show();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
