/*
 * View model that places its files, external files, cache and external cache directories under a
 * "files" subdirectory through AppDirectories. It also carries the IntentResolver that FileAdapter
 * uses to decide which documents can be opened.
 */
package files.browse;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.file.AppDirectories;
import app.viewmodel.BaseViewModel;
import com.elnoren.android.file.FileDirectory;

public class FilesDirectoryProvider extends BaseViewModel {
    private static final String rootName = "files";

    private IntentResolver resolver;

    public FilesDirectoryProvider(Application application) {
        super(application);
    }

    @Override
    public int getItemCount(Object... args) {
        // This is the only place the resolver is set: the first argument is cast to
        // IntentResolver, so getResolver returns null until this runs. The count returned is
        // always 0.
        resolver = (IntentResolver) args[0];
        return 0;
    }

    @Override
    public FileDirectory getFilesDirectory(@Nullable String... subPaths) {
        return AppDirectories.filesSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    @Override
    public FileDirectory getExternalDirectory(@Nullable String... subPaths) {
        return AppDirectories.externalFilesSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    @Override
    public FileDirectory getTempDirectory(@Nullable String... subPaths) {
        return AppDirectories.externalCacheSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    public IntentResolver getResolver() {
        return resolver;
    }

    @Override
    public FileDirectory getCacheDirectory(@Nullable String... subPaths) {
        return AppDirectories.cacheSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    /**
     * The size and free-space queries report 0 whatever the directories hold.
     */
    @Override
    public long getCacheSize() {
        return 0;
    }

    @Override
    public long getFreeSpace() {
        return 0;
    }

    @NonNull
    @Override
    public String getDirectoryName() {
        return rootName;
    }
}
