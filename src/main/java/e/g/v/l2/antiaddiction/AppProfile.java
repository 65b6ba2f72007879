/*
 * Lazily creates two per-installation identifiers, a string and an int, and keeps them in the
 * private "appProfile" preferences, caching each in a field once it is generated. init must run
 * first with the Application; until then getInstance returns null.
 */
package e.g.v.l2.antiaddiction;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * App的AppProfile
 */
public final class AppProfile {

    public static final String PREFS_NAME = "appProfile";

    public static final String KEY_UNIQUE_ID = "uniqueId";

    public static final String KEY_UNIQUE_INTEGER_ID = "SP_KEY_UNIQUE_INTEGER_ID";

    public static volatile AppProfile INSTANCE;

    public Application application;

    public int uniqueIntegerId;
    public String uniqueId;

    public AppProfile(Application application) {
        this.application = application;
    }

    /**
     * Double-checked creation: only the first call's Application is kept, and later arguments are
     * ignored.
     */
    public static AppProfile init(Application context) {
        if (INSTANCE == null) {
            synchronized (AppProfile.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppProfile(context);
                }
            }
        }
        return INSTANCE;
    }

    public static AppProfile getInstance() {
        return INSTANCE;
    }

    public int getUniqueIntegerId() {
        int id = uniqueIntegerId;
        if (id == 0) {
            SharedPreferences preferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = preferences.getInt(KEY_UNIQUE_INTEGER_ID, 0);
        }
        if (id == 0) {
            // The new id is the hash of a random UUID with its dashes removed; it is cached and
            // written synchronously with commit.
            id = UUID.randomUUID().toString().replaceAll("\\-", "").hashCode();
            uniqueIntegerId = id;
            application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_UNIQUE_INTEGER_ID, uniqueIntegerId).commit();
        }
        return id;
    }

    public String getUniqueId() {
        String id = uniqueId;
        if (id == null) {
            SharedPreferences preferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = preferences.getString(KEY_UNIQUE_ID, null);
        }
        // A stored id shorter than 8 characters after trimming is replaced. A value read from
        // preferences is returned but not cached in the field, so the next call reads preferences
        // again.
        if (id == null || id.trim().length() < 8) {
            id = UUID.randomUUID().toString().replaceAll("\\-", "");
            uniqueId = id;
            application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
        }
        return id;
    }
}
