/*
 * A BaseViewModel in which every kind of directory (cache, files, external files, temporary) is a
 * folder named by getDirectoryName under the matching area that AppDirectories provides, with
 * params as further subfolders.
 */
package app.core.feature.chat;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.FileDirectory;

import app.file.AppDirectories;
import app.viewmodel.BaseViewModel;

/**
 * Where the chat keeps transcoded videos: the app's external cache, folder "chat".
 */
public class TranscodeViewModel extends BaseViewModel {

    public TranscodeViewModel(Application application) {
        super(application);
    }

    /** The named folder under the chat's cache folder. */
    public FileDirectory subdirectory(String name) {
        // Same as getCacheDirectory with one name, so the folder lands in the external cache area.
        return getCacheDirectory(name);
    }

    @Override
    public int getItemCount(Object... params) {
        return 0;
    }

    @Override
    public long getCacheSize() {
        return 0;
    }

    @Override
    public FileDirectory getCacheDirectory(@Nullable String... params) {
        return AppDirectories.externalCacheSubdirectory(getApplication(), getDirectoryName(), params);
    }

    @Override
    public long getFreeSpace() {
        return getApplication().getCacheDir().getFreeSpace();
    }

    @Override
    public FileDirectory getFilesDirectory(@Nullable String... params) {
        return AppDirectories.filesSubdirectory(getApplication(), getDirectoryName(), params);
    }

    @Override
    public FileDirectory getExternalDirectory(@Nullable String... params) {
        return AppDirectories.externalFilesSubdirectory(getApplication(), getDirectoryName(), params);
    }

    @Override
    public FileDirectory getTempDirectory(@Nullable String... params) {
        // Temporary files go under the internal cache area, the one StorageManager.directory uses
        // for an area's named folders.
        return AppDirectories.cacheSubdirectory(getApplication(), getDirectoryName(), params);
    }

    /**
     * Every directory method reads this name, so changing it moves all of them together and leaves
     * files under the old name behind.
     */
    @NonNull
    @Override
    public String getDirectoryName() {
        return "chat";
    }
}
