package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's confirm dialog: a title, a message, and a positive and a negative button.
 */
public class CustomerDialog extends AlertDialog {

    public CustomerDialog(Context context) {
        super(context);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setMessageRes(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public CustomerDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public CustomerDialog setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public CustomerDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(textId), listener);
    }

    public CustomerDialog setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }
}
