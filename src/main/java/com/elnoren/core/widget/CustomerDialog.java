package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with up to two buttons; set it up, then show it.
 */
public class CustomerDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public CustomerDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public CustomerDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public CustomerDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public CustomerDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public CustomerDialog setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public CustomerDialog setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
