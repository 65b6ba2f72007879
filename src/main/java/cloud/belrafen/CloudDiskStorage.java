/*
 * A view model that maps four storage areas (internal cache, internal files, external cache and
 * external files) to a subfolder named by getDirectoryName. Any sub-paths are appended below that
 * subfolder by AppDirectories. The item count, cache size and free space queries return zero.
 */
package cloud.belrafen;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.file.AppDirectories;
import app.viewmodel.BaseViewModel;

import com.elnoren.android.file.FileDirectory;

/**
 * Every directory area resolves under the "cloud_belrafen" name returned by getDirectoryName.
 */
public class CloudDiskStorage extends BaseViewModel {

    public static final String CLOUD_DISK_NAME = "cloud_belrafen";
    public static final String VIDEO_TRANSCODING_DIRECTORY = "video_transcoding";

    public CloudDiskStorage(Application application) {
        super(application);
    }

    @Override
    public FileDirectory getCacheDirectory(@Nullable String... subPaths) {
        return AppDirectories.cacheSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    @Override
    public FileDirectory getFilesDirectory(@Nullable String... subPaths) {
        return AppDirectories.filesSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    @Override
    public FileDirectory getExternalDirectory(@Nullable String... subPaths) {
        // Resolves under the external cache area.
        return AppDirectories.externalCacheSubdirectory(getApplication(), getDirectoryName(), subPaths);
    }

    @Override
    public FileDirectory getTempDirectory(@Nullable String... subPaths) {
        // Resolves under the external files area, the same area CloudDirectories uses but with a
        // different folder name.
        return AppDirectories.externalFilesSubdirectory(getApplication(), getDirectoryName(), subPaths);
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
    public long getFreeSpace() {
        return 0;
    }

    @NonNull
    @Override
    public String getDirectoryName() {
        // All four directory methods pass this value as their first path segment, so overriding it
        // moves all of them at once.
        return CLOUD_DISK_NAME;
    }

}
