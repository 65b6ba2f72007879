package lib.app.mobile.circle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that show topics outside a group's list (home feeds, records) that a topic has changed.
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
