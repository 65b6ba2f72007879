/*
 * Migrates the video cache in a single step tracked under its own preference name, separate from
 * the book version. migrate() hands the work to the shared VideoCacheManager and then stores
 * version 1.
 */
package app.dramemex.migrator;

import android.content.Context;

import app.dramemex.MigrateResult;
import app.video.VideoCacheManager;
import common.util.PreferenceUtils;

/**
 * 视频数据迁移
 */

public class VideoMigrator implements Migrator {
    public static final String PREFS_NAME = "ssvideo_data_migrate";
    public static final String VERSION_KEY = "version";
    public static final int VERSION = 1;
    public Context context;

    public VideoMigrator(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isMigrated() {
        return PreferenceUtils.getInt(context, PREFS_NAME, VERSION_KEY, 0) >= VERSION;
    }

    @Override
    public void markMigrated() {
        PreferenceUtils.putInt(context, PREFS_NAME, VERSION_KEY, VERSION);
    }

    @Override
    public MigrateResult migrate() {
        if (isMigrated()) {
            return new MigrateResult(true, null);
        }
        VideoCacheManager.getInstance(context).migrateCache();
        // Marked only after migrateCache returns, so if it throws, the flag stays unset and the
        // next call tries again.
        markMigrated();
        return new MigrateResult(true, null);
    }
}
