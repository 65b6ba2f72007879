package app.core.group.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open group pages when a group's cover picture is switched on or off.
 */
public class ShowPicManager {
    private static final ShowPicManager INSTANCE = new ShowPicManager();
    private final List<OnShowPicChangedListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnShowPicChangedListener {
        void onShowPicChanged(String circleId, int showPic);
    }

    public static ShowPicManager getInstance() {
        return INSTANCE;
    }

    public void addListener(OnShowPicChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnShowPicChangedListener listener) {
        listeners.remove(listener);
    }
}
