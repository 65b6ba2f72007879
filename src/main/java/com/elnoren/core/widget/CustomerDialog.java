/*
 * Wraps an AlertDialog.Builder behind chained setters: each setter forwards to the builder and
 * returns this, so calls can be strung together, and show then builds and displays the dialog in
 * one step. The built AlertDialog is kept so isShowing and dismiss can reach it; before show it is
 * null, and both of them then do nothing. Setters called after show only change the builder, not
 * the dialog already on screen.
 */
package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's message dialog: a title, a message and up to three buttons; set it up, then show it.
 */
public class CustomerDialog {
    /**
     * Each show call builds a fresh AlertDialog from these settings, and dialog then refers to the
     * newest one only.
     */
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public CustomerDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public CustomerDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public CustomerDialog setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public CustomerDialog setTitleText(String title) {
        builder.setTitle(title);
        return this;
    }

    /**
     * Alias of setMessage(int); the text is resolved from the string resource id.
     */
    public CustomerDialog setMessageRes(int messageId) {
        return setMessage(messageId);
    }

    public CustomerDialog setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    public CustomerDialog setMessageText(String message) {
        return setMessage(message);
    }

    public CustomerDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /**
     * The resource-id button variants go through the Res methods, while the CharSequence overloads
     * go to the builder directly.
     */
    public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButtonRes(textId, listener);
    }

    public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButtonRes(textId, listener);
    }

    public CustomerDialog setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(textId, listener);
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

    public CustomerDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public CustomerDialog setCustomView(View view) {
        builder.setView(view);
        return this;
    }

    /**
     * False before the first show and after the dialog has been dismissed.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * builder.show() both creates and displays the dialog, and returns it for later dismiss calls.
     */
    public void show() {
        dialog = builder.show();
    }

    /**
     * Does nothing when show was never called.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
