package lib.app.mobile.circle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where a changed topic is announced to screens that show topics outside a group's list; no screen of the app
 * listens to it, so the announcement reaches no one.
 */
public class TopicEventManager {
    private static final TopicEventManager INSTANCE = new TopicEventManager();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static TopicEventManager getInstance() {
        return INSTANCE;
    }

    public void notifyTopicUpdated() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
