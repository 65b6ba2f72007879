/*
 * A view model that resolves folders named "storage" in each of the app's storage areas through
 * AppDirectories. Each directory getter passes getDirectoryName() plus the caller's sub-paths.
 * getStorage is a shortcut into the external cache area. The count, cache size and free space are
 * fixed at 0.
 */
package lib.main.app.config;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.FileDirectory;

import app.file.AppDirectories;
import app.viewmodel.BaseViewModel;

/**
 * The app's general storage: named folders (getStorage) in its external cache, under "storage".
 */
public class StorageOwner extends BaseViewModel {
    private static final String rootName = "storage";

    public StorageOwner(Application application) {
        super(application);
    }

    /**
     * For example, getStorage("images") resolves to externalCacheSubdirectory(app, "storage",
     * "images").
     */
    public FileDirectory getStorage(@NonNull String name) {
        return getExternalDirectory(name);
    }

    /**
     * This returns 0 whatever the folders hold, and getCacheSize and getFreeSpace do the same.
     */
    @Override
    public int getItemCount(Object... params) {
        return 0;
    }

    @Override
    public long getCacheSize() {
        return 0;
    }

    @Override
    public FileDirectory getCacheDirectory(@Nullable String... subPaths) {
        return AppDirectories.cacheSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    @Override
    public long getFreeSpace() {
        return 0;
    }

    @Override
    public FileDirectory getFilesDirectory(@Nullable String... subPaths) {
        return AppDirectories.filesSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    @Override
    public FileDirectory getExternalDirectory(@Nullable String... subPaths) {
        return AppDirectories.externalCacheSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    /**
     * Temp folders sit in the external files area, not a cache area, under the same root name.
     */
    @Override
    public FileDirectory getTempDirectory(@Nullable String... subPaths) {
        return AppDirectories.externalFilesSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    @NonNull
    @Override
    public String getDirectoryName() {
        // Every directory getter uses this name, so changing it moves all four folder sets.
        return rootName;
    }
}
