package app.core.base.ui.statusbar;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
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
    /** Weak, as the helper is the value of a weak map keyed by the activity. */
    private final WeakReference<Activity> activity;

    private StatusBarHelper(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** Dark status-bar icons on a light status bar when lightStatusBar is set, light icons otherwise. */
    public void apply(boolean lightStatusBar) {
        View decor = activity.get().getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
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
}
