package app.stats;

/**
 * Resource-use statistics. Nothing in the tree says what it counts; the record sync only starts it.
 */
public class ResourceTracker {
    public static void init() {
    }
}
