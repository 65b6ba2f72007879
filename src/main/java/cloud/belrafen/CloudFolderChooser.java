/*
 * Opens the folder-picker activity and relays its outcome through one static listener. launch or
 * launchFrom stores the callback. notifySingleSelected, notifySelected and cancel each invoke the
 * listener if one is set and then clear it, so any later report finds no listener. Only one pick
 * can be pending at a time, because a new launch replaces any earlier callback.
 */
package cloud.belrafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;

public class CloudFolderChooser {
    public static FolderChooseListener listener;

    public interface FolderChooseListener {
        void onSelected(CloudDiskFile1 file, CloudDiskFile1 folder);

        void onCancel();
    }

    public static void launch(Context context, FolderChooseListener callback) {
        listener = callback;
        Intent intent = new Intent(context, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchFrom(Context context, int fromSource, FolderChooseListener callback) {
        listener = callback;
        Intent intent = new Intent(context, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        intent.putExtra("from", fromSource);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Passes null as the file argument, so listeners must accept a null first parameter.
     */
    public static void notifySingleSelected(CloudDiskFile1 selected) {
        if (listener != null) {
            listener.onSelected(null, selected);
        }
        listener = null;
    }

    public static void notifySelected(CloudDiskFile1 file, CloudDiskFile1 parent) {
        if (listener != null) {
            listener.onSelected(file, parent);
        }
        listener = null;
    }

    public static void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
        listener = null;
    }
}
