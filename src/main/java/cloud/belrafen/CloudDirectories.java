/*
 * Resolves the cloud folder under the app's external files area and, if given, a nested chain of
 * subfolders below it.
 */
package cloud.belrafen;

import android.content.Context;

import app.file.AppDirectories;

import com.elnoren.android.file.FileDirectory;

/**
 * 云盘文件的存储目录
 */
public class CloudDirectories {
    public static final String CLOUD_DIRECTORY = "cloud";
    public static final String VIDEO_TRANSCODING_DIRECTORY = "video_transcoding";

    public static FileDirectory getCloudDirectory(Context context) {
        return AppDirectories.externalFilesSubdirectory(context, CLOUD_DIRECTORY);
    }

    /**
     * Each element is opened under the previous one, so ("a", "b") yields cloud/a/b. A null or
     * empty path returns the cloud folder itself.
     */
    public static FileDirectory getSubDirectory(Context context, String... path) {
        FileDirectory directory = getCloudDirectory(context);
        if (path == null || path.length == 0) return directory;

        for (String p : path) {
            directory = directory.createDirectory(p);
        }
        return directory;
    }
}
