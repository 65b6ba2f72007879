package app.storage;

import android.content.Context;

import com.elnoren.android.file.FileDirectory;

import app.file.AppDirectories;

/**
 * The app's own storage for books and user data, in its internal files directory.
 */
public class StorageDirs {
    public static FileDirectory getDefault(Context context) {
        return AppDirectories.filesDirectory(context);
    }

    public static FileDirectory getNamed(Context context, String name) {
        return AppDirectories.filesSubdirectory(context, name);
    }
}
