package app.platform.mobile.youth.limit.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

/**
 * The youth-mode limit kept in preferences: whether it is on, the daily allowed time and the time used on a day.
 */
public class AntiAddictionConfig {
    public static final String PREFS_NAME = "antiAddiction";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_DAILY_LIMIT = "dailyLimit";
    public static final String KEY_USED_DAY = "usedDay";
    public static final String KEY_USED_TIME = "usedTime";

    private static final AntiAddictionConfig INSTANCE = new AntiAddictionConfig();

    public static AntiAddictionConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    /** The allowed time left today in ms: the daily limit less the time used today. */
    public long getRemainingTime(Context context) {
        SharedPreferences prefs = prefs(context);
        String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        long used = today.equals(prefs.getString(KEY_USED_DAY, null)) ? prefs.getLong(KEY_USED_TIME, 0) : 0;
        return prefs.getLong(KEY_DAILY_LIMIT, 0) - used;
    }

    /** Adds the time (ms) to today's used time; a new day starts from nothing. */
    public void addUsedTime(Context context, long time) {
        SharedPreferences prefs = prefs(context);
        String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        long used = today.equals(prefs.getString(KEY_USED_DAY, null)) ? prefs.getLong(KEY_USED_TIME, 0) : 0;
        prefs.edit().putString(KEY_USED_DAY, today).putLong(KEY_USED_TIME, used + time).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
