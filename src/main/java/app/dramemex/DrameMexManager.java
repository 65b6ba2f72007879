/*
 * Holds one shared list of migrators, built once with the book migrator first and the video
 * migrator second. migrate() uses the install times from the package manager to pick a path. On a
 * fresh install it marks every pending migrator as done without copying anything and returns true.
 * Otherwise it runs nothing and returns true only if all migrators already report migrated.
 */
package app.dramemex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.dramemex.migrator.BookMigrator;
import app.dramemex.migrator.Migrator;
import app.dramemex.migrator.VideoMigrator;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据迁移管理类
 */
public class DrameMexManager {
    public Context appContext;
    public List<Migrator> migrators;
    /**
     * volatile is what makes the double-checked lazy creation in getInstance publish a fully built
     * object.
     */
    public static volatile DrameMexManager instance;

    public static DrameMexManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DrameMexManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used, and contexts passed to later calls
                    // are ignored.
                    instance = new DrameMexManager(context);
                }
            }
        }
        return instance;
    }

    public DrameMexManager(Context context) {
        // The application context is kept so that the singleton never holds on to an activity.
        appContext = context.getApplicationContext();
        migrators = new ArrayList<>();
        migrators.add(new BookMigrator(context));
        migrators.add(new VideoMigrator(context));
    }

    public boolean migrate() {
        if (isFreshInstall(appContext)) {
            if (!allMigrated()) {
                runMigrators();
            }
            return true;
        }
        return allMigrated();
    }

    /**
     * 检测是不是新安装
     */
    public static boolean isFreshInstall(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.
                    getPackageInfo(context.getPackageName(), 0);
            // The two times are equal only if the app was installed and never updated, for example
            // the same millisecond value for both.
            return packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed lookup counts as not fresh, so migrate() then depends on allMigrated().
        return false;
    }

    private boolean allMigrated() {
        for (Migrator migrator : migrators) {
            if (!migrator.isMigrated()) {
                return false;
            }
        }
        return true;
    }

    private void runMigrators() {
        for (Migrator migrator : migrators) {
            // Writes each migrator's final version directly, skipping all of its copy work.
            migrator.markMigrated();
        }
    }

    public List<Migrator> getMigrators() {
        return migrators;
    }
}
