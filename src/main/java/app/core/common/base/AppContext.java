/*
 * A process-wide singleton that keeps the application context and follows the application's
 * activity lifecycle once init has run. Its callbacks count started activities to tell listeners
 * about foreground, return and background, and keep weak references to created and resumed
 * activities. Until init runs, getContext is null and addListener registers nothing.
 */
package app.core.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.lang.ref.WeakReference;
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
    /**
     * Activities between started and stopped; events fire only when it moves from 0 to 1 or from 1
     * to 0.
     */
    private int startedActivities;
    /**
     * False until the first foreground event, so that event is onForeground and every later move
     * from 0 to 1 is onReentry.
     */
    private boolean wasForeground;
    /**
     * Weak references, in creation order, so an entry does not keep a closed activity alive.
     */
    private final List<WeakReference<Activity>> created = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> resumed = new WeakReference<>(null);

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the application context rather than the given one, so a passed activity is not kept,
     * then starts observing that application.
     */
    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.observe();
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
        observe();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Follows the application's activities (once per application). */
    private void observe() {
        // Registers only for an Application not yet observed, so repeated calls from init and
        // addListener add one set of callbacks; the counters restart for a newly observed
        // application.
        if (observed != context && context instanceof Application) {
            observed = (Application) context;
            startedActivities = 0;
            wasForeground = false;
            observed.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // The post-increment compares the old count: the first start moves 0 to 1 and
                    // notifies, while a second screen starting moves 1 to 2 and stays silent.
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
                    // The pre-decrement compares the new count: two open screens stopping go 2 to
                    // 1 silently, then 1 to 0, which reports onBackground.
                    if (--startedActivities == 0) {
                        for (ContactEventListener l : listeners) {
                            l.onBackground(activity);
                        }
                    }
                }

                public void onActivityCreated(Activity activity, Bundle state) {
                    created.add(new WeakReference<>(activity));
                }

                public void onActivityResumed(Activity activity) {
                    resumed = new WeakReference<>(activity);
                }

                public void onActivityPaused(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

                public void onActivityDestroyed(Activity activity) {
                    // A copy-on-write list iterates over a snapshot, so removing inside the loop
                    // does not disturb it; collected entries are pruned here too.
                    for (WeakReference<Activity> ref : created) {
                        if (ref.get() == null || ref.get() == activity) {
                            created.remove(ref);
                        }
                    }
                }
            });
        }
    }

    public void removeListener(ContactEventListener listener) {
        listeners.remove(listener);
    }

    /** The last created activity that is still open and not finishing of the application, or null. */
    public Activity getTopActivity() {
        for (int i = created.size() - 1; i >= 0; i--) {
            Activity activity = created.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** The last resumed activity, or null. */
    public Activity getCurrentActivity() {
        return resumed.get();
    }
}
