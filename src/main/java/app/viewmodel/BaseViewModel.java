/*
 * Declares the abstract base for view models. Each one holds the Application it was built with and
 * must report an item count, a cache size, free space, a directory name and several FileDirectory
 * locations, each taking optional string arguments.
 */
package app.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.FileDirectory;

public abstract class BaseViewModel {

    public Application application;

    /**
     * ViewModelProvider2.DefaultFactory finds subclasses through a public constructor with exactly
     * this single Application parameter.
     */
    public BaseViewModel(Application application) {
        this.application = application;
    }

    @NonNull
    public Application getApplication() {
        return application;
    }

    public abstract int getItemCount(Object... params);

    public abstract long getCacheSize();

    public abstract FileDirectory getCacheDirectory(@Nullable String... params);

    public abstract long getFreeSpace();

    public abstract FileDirectory getFilesDirectory(@Nullable String... params);

    public abstract FileDirectory getExternalDirectory(@Nullable String... params);

    public abstract FileDirectory getTempDirectory(@Nullable String... params);

    @NonNull
    public abstract String getDirectoryName();

}
