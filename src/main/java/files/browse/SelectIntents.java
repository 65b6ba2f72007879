/*
 * Builds the Intent that launches FilesActivity with the given SelectOptions stored under
 * optionsKey. Both key names are public so that callers read the same extras.
 */
package files.browse;

import android.content.Context;
import android.content.Intent;

import com.elnoren.files.FilesActivity;
import com.elnoren.files.SelectOptions;

public class SelectIntents {

    public static final String resultKey = "result";
    public static final String optionsKey = "options";

    public static Intent createIntent(Context context, SelectOptions options) {
        Intent intent = new Intent(context, FilesActivity.class);
        intent.putExtra(optionsKey, options);
        return intent;
    }
}
