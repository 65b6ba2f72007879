/*
 * Keeps up to a fixed number of values in access order and drops each one once it is older than
 * the interval. Every method locks the cache, so calls from several threads do not interleave.
 */
package app.main.core.cache;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values by key, at most capacity of them (the least recently used go first), each kept for interval seconds.
 */
public class KeyedCache<K, V> {
    private final long intervalMs;
    private final LinkedHashMap<K, Entry<V>> entries;

    private static class Entry<V> {
        final V value;
        final long time;

        Entry(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    public KeyedCache(final int capacity, int interval) {
        this.intervalMs = interval * 1000L;
        // Access order (true) moves a key to the end on each get or put, so with capacity 2 the
        // sequence put a, put b, get a, put c evicts b.
        this.entries = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized void put(K key, V value) {
        entries.put(key, new Entry<>(value, SystemClock.elapsedRealtime()));
    }

    /** Null when the key is not cached or its time is up. */
    public synchronized V get(K key) {
        Entry<V> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        // Times come from elapsedRealtime, so wall-clock changes do not expire entries; an entry
        // exactly interval old is still returned.
        if (SystemClock.elapsedRealtime() - entry.time > intervalMs) {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    /**
     * Checks no times, so values past their interval are still included.
     */
    public synchronized List<V> getValues() {
        List<V> values = new ArrayList<>();
        for (Entry<V> entry : entries.values()) {
            values.add(entry.value);
        }
        return values;
    }

    public synchronized void release() {
        entries.clear();
    }
}
