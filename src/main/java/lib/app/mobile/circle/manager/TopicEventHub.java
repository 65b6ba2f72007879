package lib.app.mobile.circle.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Group state that the topic screens share: whether each group shows its members' pictures.
 */
public class TopicEventHub {
    private static final TopicEventHub INSTANCE = new TopicEventHub();
    private final Map<String, Integer> showPic = new HashMap<>();

    public static TopicEventHub getInstance() {
        return INSTANCE;
    }

    public synchronized void setShowPic(String groupId, int value) {
        showPic.put(groupId, value);
    }
}
