package base.app.study.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed from one screen to the next by key, too large for an intent.
 */
public class TopicCache {
    private static final TopicCache INSTANCE = new TopicCache();

    private final Map<String, Object> cache = new HashMap<>();

    public static TopicCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    public synchronized Object get(String key) {
        return cache.get(key);
    }

    public synchronized void remove(String key) {
        cache.remove(key);
    }
}
