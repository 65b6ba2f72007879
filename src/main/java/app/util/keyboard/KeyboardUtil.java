/*
 * Hides the soft keyboard for the window that a given view belongs to.
 */
package app.util.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public class KeyboardUtil {
    public static void hideKeyboard(View focused) {
        // A null view, such as when nothing has focus, leaves the keyboard as it is.
        if (focused == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) focused.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }
}
