/*
 * Wraps the app's private cache and files folders, on internal and external storage, in
 * FileDirectory objects and builds nested folders under them. Each *Subdirectory method picks its
 * root, passes the first name to createDirectory, and then hands the result to
 * resolveSubdirectories. That method nests each later name inside the one before it. The string
 * constants are shared folder names for callers to pass in.
 */
package app.file;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.FileDirectory;

public class AppDirectories {
    public static final String IMAGE_FOLDER = "image";
    public static final String VIDEO_FOLDER = "video";
    public static final String AUDIO_FOLDER = "audio";
    public static final String LOG_FOLDER = "log";

    public static final String TEMP_FOLDER = "temp";

    public static FileDirectory cacheDirectory(@NonNull Context context) {
        return new FileDirectory(context.getCacheDir());
    }

    public static FileDirectory filesDirectory(@NonNull Context context) {
        return new FileDirectory(context.getFilesDir());
    }

    /**
     * Per the Android API, getExternalCacheDir() and getExternalFilesDir() return null when shared
     * storage is not available, and that null goes straight into FileDirectory.
     */
    public static FileDirectory externalCacheDirectory(@NonNull Context context) {
        //getExternalCacheDir() -> ${VOLUME}/Android/data/${PACKAGE_NAME}/cache
        //getExternalFilesDir(null) -> ${VOLUME}/Android/data/${PACKAGE_NAME}/files
        return new FileDirectory(context.getExternalCacheDir());
    }

    public static FileDirectory externalFilesDirectory(@NonNull Context context) {
        //getExternalCacheDir() -> ${VOLUME}/Android/data/${PACKAGE_NAME}/cache
        //getExternalFilesDir(null) -> ${VOLUME}/Android/data/${PACKAGE_NAME}/files
        return new FileDirectory(context.getExternalFilesDir(null));
    }

    /**
     * With no trailing names, dirs is an empty array and the result is the createDirectory result
     * for name itself.
     */
    public static FileDirectory cacheSubdirectory(@NonNull Context context, @NonNull String name, @Nullable String... dirs) {
        return resolveSubdirectories(cacheDirectory(context).createDirectory(name), dirs);
    }

    public static FileDirectory filesSubdirectory(@NonNull Context context, @NonNull String name, @Nullable String... dirs) {
        return resolveSubdirectories(filesDirectory(context).createDirectory(name), dirs);
    }

    public static FileDirectory externalCacheSubdirectory(@NonNull Context context, @NonNull String name, @Nullable String... dirs) {
        return resolveSubdirectories(externalCacheDirectory(context).createDirectory(name), dirs);
    }

    public static FileDirectory externalFilesSubdirectory(@NonNull Context context, @NonNull String name, @Nullable String... dirs) {
        return resolveSubdirectories(externalFilesDirectory(context).createDirectory(name), dirs);
    }

    /**
     * Example: dirs {"a", null, "b"} yields parent, then a, then b inside a, with the null entry
     * skipped. A null dirs array returns parent unchanged.
     */
    public static FileDirectory resolveSubdirectories(@NonNull FileDirectory parent, @Nullable String... dirs) {
        FileDirectory directory = parent;
        if (dirs != null) {
            for (String dir : dirs) {
                if (dir != null) {
                    directory = directory.createDirectory(dir);
                }
            }
        }
        return directory;
    }
}
