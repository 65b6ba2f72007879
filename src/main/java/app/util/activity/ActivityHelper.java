package app.util.activity;

import android.app.Activity;

public class ActivityHelper {

    public static void prepareActivity(Activity activity) {
    }

    public void reset() {
    }

}
