package app.core.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.platform.base.application.ContactEventListener;

/**
 * Holds the application context; the application sets it when it starts.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private Context context;
    private final List<ContactEventListener> listeners = new CopyOnWriteArrayList<>();
    private Application observed;
    private int startedActivities;
    private boolean wasForeground;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The uid of the signed-in user, or null when signed out. */
    public String getUserId() {
        Account account = AccountManager.getInstance().getAccount();
        return account != null ? account.getUid() : null;
    }

    /**
     * Adds a listener of the app's foreground state: onForeground when the first screen starts, onBackground when the
     * last one stops, onReentry when a screen starts again after that.
     */
    public void addListener(ContactEventListener listener) {
        if (observed != context) {
            observed = (Application) context;
            startedActivities = 0;
            wasForeground = false;
            observed.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    if (startedActivities++ == 0) {
                        for (ContactEventListener l : listeners) {
                            if (wasForeground) {
                                l.onReentry(activity);
                            } else {
                                l.onForeground(activity);
                            }
                        }
                        wasForeground = true;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (--startedActivities == 0) {
                        for (ContactEventListener l : listeners) {
                            l.onBackground(activity);
                        }
                    }
                }

                public void onActivityCreated(Activity activity, Bundle state) { }
                public void onActivityResumed(Activity activity) { }
                public void onActivityPaused(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                public void onActivityDestroyed(Activity activity) { }
            });
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
