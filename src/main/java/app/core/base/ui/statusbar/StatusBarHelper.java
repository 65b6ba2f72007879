package app.core.base.ui.statusbar;

import android.app.Activity;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import shared.core.toolkit.ui.support.BackInterceptor;

/**
 * One per activity: the back interceptors that the activity's base class asks before it handles back.
 */
public class StatusBarHelper {
    private static final Map<Activity, StatusBarHelper> HELPERS = new WeakHashMap<>();

    private final List<BackInterceptor> interceptors = new ArrayList<>();
    private final Activity activity;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static synchronized StatusBarHelper of(Activity activity) {
        StatusBarHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new StatusBarHelper(activity);
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    public void addInterceptor(BackInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public boolean interceptBack() {
        for (BackInterceptor interceptor : interceptors) {
            if (interceptor.shouldIntercept()) {
                return true;
            }
        }
        return false;
    }

    /** Dark status bar icons on a light screen, or light ones. */
    public void setLightStatusBar(boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
