package lib.app.mobile.cloud;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import cloud.belrafen.ResourceSaver;

/**
 * Saves an attachment's file into a chosen folder of the user's cloud disk.
 */
public class CloudSaveManager {
    private static CloudSaveManager instance;

    public interface Callback {
        void onResult(int code, String message);
    }

    public static synchronized CloudSaveManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudSaveManager();
        }
        return instance;
    }

    public void saveAttachment(Context context, Attachment attachment, CloudDiskFile1 file, CloudDiskFile1 parent, Callback callback) {
        callback.onResult(0, "暂不支持存入网盘");
    }
}
