/*
 * Keeps each floating window's size and position in a map held by one shared instance. It is
 * filled through the synchronized save method and keyed by the window's name. Saving under an
 * existing key replaces the entry. A Position is stored by reference, so changing it after saving
 * also changes the stored entry.
 */
package app.core.feature.floatwindow;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each floating window was left, by the window's name, for as long as the app runs.
 */
public class FloatPositionStore {
    private static final FloatPositionStore INSTANCE = new FloatPositionStore();
    private final Map<String, Position> positions = new HashMap<>();

    public static FloatPositionStore getInstance() {
        return INSTANCE;
    }

    public synchronized void save(String key, Position position) {
        positions.put(key, position);
    }

    /**
     * A plain holder whose setters return the same object, so a position can be built in one
     * chained expression.
     */
    public static class Position {
        public int size;
        public int x;
        public int y;

        public Position setSize(int size) {
            this.size = size;
            return this;
        }

        public Position setX(int x) {
            this.x = x;
            return this;
        }

        public Position setY(int y) {
            this.y = y;
            return this;
        }
    }
}
