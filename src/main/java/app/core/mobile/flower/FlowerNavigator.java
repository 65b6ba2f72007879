package app.core.mobile.flower;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the flower (course statistics) screen at a tab.
 */
public class FlowerNavigator {
    public static final String SCREEN = "com.elnoren.mobile.resource.flower.FlowerActivity";

    public static void open(Activity activity, int tab) {
        activity.startActivity(new Intent().setClassName(activity, SCREEN).putExtra("tab", tab));
    }
}
