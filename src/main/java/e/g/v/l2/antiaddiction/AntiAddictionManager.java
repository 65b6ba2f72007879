/*
 * Meters how long the app stays in the foreground and arms an exact wake-up alarm that broadcasts
 * to AntiAddictionStateReceive when the configured remaining time runs out. registerLifecycle
 * hooks lifecycleCallback into AppContext. Foreground and reentry call scheduleAlarm, while
 * background adds the time since the last schedule to AntiAddictionConfig's used time and then
 * cancels. lastScheduledTime is the state these steps share: scheduleAlarm sets it, cancelAlarm
 * zeroes it, and getElapsedSinceLastSchedule reads it.
 */
package e.g.v.l2.antiaddiction;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.AlarmManagerCompat;

import com.elnoren.mobile.study.app.AntiAddictionStateReceive;

import app.core.common.base.AppContext;
import app.platform.base.application.ContactEventListener;
import app.platform.mobile.youth.limit.config.AntiAddictionConfig;

public class AntiAddictionManager {

    /**
     * Fixed request code, so createPendingIntent yields a matching PendingIntent both when
     * scheduling and when cancelling.
     */
    public static final int REQUEST_CODE = 0xA0A9;

    /**
     * Starts at construction time, before any alarm exists; zero marks that no period is running,
     * and getElapsedSinceLastSchedule turns that into 0.
     */
    public long lastScheduledTime = SystemClock.elapsedRealtime();

    public static class Holder {
        public static final AntiAddictionManager INSTANCE = new AntiAddictionManager();

        public static AntiAddictionManager getInstance() {
            return INSTANCE;
        }
    }

    public static AntiAddictionManager getInstance() {
        return Holder.getInstance();
    }

    public ContactEventListener lifecycleCallback = new ContactEventListener() {

        @Override
        public void onForeground(Activity activity) {
            try {
                scheduleAlarm(activity);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onBackground(Activity activity) {
            try {
                // Used time must be read before cancelAlarm, because cancelAlarm zeroes
                // lastScheduledTime and the elapsed value would then be 0.
                AntiAddictionConfig.getInstance().addUsedTime(activity, getElapsedSinceLastSchedule());
                cancelAlarm(activity);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onReentry(Activity activity) {
            try {
                scheduleAlarm(activity);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    public void registerLifecycle() {
        AppContext.getInstance().addListener(lifecycleCallback);
    }

    public AntiAddictionManager() {

    }

    private PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, AntiAddictionStateReceive.class);
        // Same receiver class and request code on each call; FLAG_CANCEL_CURRENT drops any
        // existing matching PendingIntent before creating the new one.
        return PendingIntent.getBroadcast(context.getApplicationContext(), REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void scheduleAlarm(Context context) {
        // Cancelling first keeps at most one alarm armed and zeroes lastScheduledTime, so if the
        // feature is off or no time is left, the next background adds nothing.
        cancelAlarm(context);
        if (!AntiAddictionConfig.getInstance().isEnabled(context)) {
            return;
        }
        long duration = AntiAddictionConfig.getInstance().getRemainingTime(context);
        if (duration <= 0) {
            return;
        }
        lastScheduledTime = SystemClock.elapsedRealtime();
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Triggers on boot-based elapsed time and may wake the device from idle; e.g. 600000 ms
        // remaining sets the trigger ten minutes after now.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + duration), createPendingIntent(context));
    }

    public long getElapsedSinceLastSchedule() {
        // Zero means no alarm was armed since the last cancel, so no time is counted.
        if (lastScheduledTime <= 0) {
            return 0;
        }
        return SystemClock.elapsedRealtime() - lastScheduledTime;
    }

    public void cancelAlarm(Context context) {
        lastScheduledTime = 0;
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createPendingIntent(context));
    }

}
