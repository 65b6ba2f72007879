package app.core.mobile.flower;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.flower.FlowerActivity;

/**
 * Opens the flower (course statistics) screen at a tab.
 */
public class FlowerNavigator {
    public static void open(Activity activity, int tab) {
        activity.startActivity(new Intent(activity, FlowerActivity.class).putExtra("tab", tab));
    }
}
