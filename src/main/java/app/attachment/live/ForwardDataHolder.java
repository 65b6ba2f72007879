/*
 * Lazily created, process-wide holder for one ForwardCallback, which receives the selected forward
 * pictures and attachments. Code that sets the callback and code that reads it reach the same
 * object through getInstance.
 */
package app.attachment.live;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;

import java.util.ArrayList;

public class ForwardDataHolder {

    public interface ForwardCallback {
        void onForwardSelected(ArrayList<ForwardPictureInfo> result1, ArrayList<Attachment> result2);
    }

    public static ForwardDataHolder instance;

    public static ForwardDataHolder getInstance() {
        if (instance == null) {
            instance = new ForwardDataHolder();
        }
        return instance;
    }

    /**
     * Holds at most one callback: setting a new one replaces the old, and setting null clears it.
     */
    public ForwardCallback callback;

    public ForwardCallback getCallback() {
        return callback;
    }

    public void setCallback(ForwardCallback callback) {
        this.callback = callback;
    }
}
