package app.core.group;

/**
 * Whether the group data that the group screens share is still current; a new topic makes it stale.
 */
public class GroupDataManager {
    private static final GroupDataManager INSTANCE = new GroupDataManager();
    private long version;

    public static GroupDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized void invalidate() {
        version++;
    }
}
