package app.core.file.picker;

import android.app.Activity;

import com.elnoren.files.SelectOptions;

import files.browse.SelectIntents;

/**
 * Picks a file of the device (one sent from a computer) in the app's file picker; the choice comes back to the
 * activity under the request code.
 */
public class PcFilePicker {
    public static void open(Activity activity, SelectOptions options, int requestCode) {
        activity.startActivityForResult(SelectIntents.createIntent(activity, options), requestCode);
    }
}
