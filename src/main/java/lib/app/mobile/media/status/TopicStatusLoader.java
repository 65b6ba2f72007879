package lib.app.mobile.media.status;

import android.app.Activity;
import android.support.v4.app.LoaderManager;

/**
 * Loads the play and read status of the media that a topic list shows, on the list's loader manager; the list
 * redraws when a status changes.
 */
public class TopicStatusLoader {
    public interface Callback {
        void onChanged();
    }

    private Callback callback;

    public TopicStatusLoader(Activity activity, LoaderManager loaderManager) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
