package lib.app.mobile.cloud;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.resource.Resource;

import cloud.belrafen.ResourceSaver;
import lib.json.GsonProvider;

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

    /** Saves the attachment's file into the folder parent (file: the folder chosen, null for parent itself). */
    public void saveAttachment(Context context, Attachment attachment, CloudDiskFile1 file, CloudDiskFile1 parent, final Callback callback) {
        Resource resource = new Resource();
        resource.setCataid(String.valueOf(attachment.getAttachmentType()));
        resource.setKey(attachment.getCid());
        resource.setContent(GsonProvider.getGson().toJson(attachment));
        ResourceSaver.getInstance(context).saveToPersonalDisk(context, resource, file != null ? file : parent,
                (result, msg) -> callback.onResult(result, msg), 0);
    }
}
