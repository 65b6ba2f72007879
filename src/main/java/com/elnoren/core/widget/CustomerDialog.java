package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog: title, message and up to three buttons given by string resource.
 */
public class CustomerDialog extends AlertDialog {

    public CustomerDialog(Context context) {
        super(context);
    }

    public CustomerDialog setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
        return this;
    }

    public CustomerDialog setMessageText(String message) {
        setMessage(message);
        return this;
    }

    public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
        return this;
    }

    public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
        return this;
    }

    public CustomerDialog setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, getContext().getString(textId), listener);
        return this;
    }
}
