/*
 * Copies videos from an older cache folder on shared external storage into the app's own video
 * cache directory, through one shared instance that holds the application context.
 */
package app.video;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import app.config.AppConfig2;
import app.file.AppDirectories;
import app.file.FileUtils;

/**
 * The cache of downloaded videos, kept in the app's external files directory.
 */
public class VideoCacheManager {
    public static final String OLD_CACHE_FOLDER = "ssvideo";
    private static VideoCacheManager instance;
    private final Context context;

    private VideoCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VideoCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCacheManager(context);
        }
        return instance;
    }

    /** Copies the cache of older versions (vendorapp/DIR_NAME/ssvideo on shared storage) into the cache directory. */
    public void migrateCache() {
        File oldDir = new File(Environment.getExternalStorageDirectory(), "vendorapp/" + AppConfig2.DIR_NAME + "/" + OLD_CACHE_FOLDER);
        // listFiles returns null when the old folder is missing or is not a directory, so there is
        // nothing to migrate.
        File[] files = oldDir.listFiles();
        if (files == null) {
            return;
        }
        File cacheDir = AppDirectories.externalFilesSubdirectory(context, AppDirectories.VIDEO_FOLDER).getDirectory();
        for (File file : files) {
            File target = new File(cacheDir, file.getName());
            // Files already present by name are skipped, so running it again copies only what is
            // new, and the old files are left in place.
            if (!target.exists()) {
                try {
                    FileUtils.copyFiles(file, target);
                } catch (IOException e) {
                    // A failed copy is only logged; the loop goes on with the next file.
                    e.printStackTrace();
                }
            }
        }
    }
}
