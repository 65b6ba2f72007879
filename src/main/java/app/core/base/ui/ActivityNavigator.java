package app.core.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens a fragment as a screen of its own, in the app's fragment container.
 */
public class ActivityNavigator {
    public static final String CONTAINER = "com.elnoren.mobile.main.ui.FragmentContainerActivity";

    public static void startFragment(Activity activity, Class<? extends Fragment> fragment, Bundle args) {
        activity.startActivity(new Intent().setClassName(activity, CONTAINER)
                .putExtra("fragment", fragment.getName()).putExtra("args", args));
    }
}
