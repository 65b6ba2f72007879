/*
 * Wraps an AlertDialog whose only content is an EditText preset to the given text. The OK button
 * runs the caller's listener, which can read the edited text back through getText.
 */
package app.attachment.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * A dialog with one line of text to edit and a confirm button.
 */
public class InputDialog {
    private final EditText editText;
    private final AlertDialog dialog;

    public InputDialog(Context context, String title, String text, DialogInterface.OnClickListener onConfirm) {
        editText = new EditText(context);
        editText.setText(text);
        // create() builds the dialog without displaying it, so nothing appears until show() is
        // called.
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(editText)
                .setPositiveButton(android.R.string.ok, onConfirm).create();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
