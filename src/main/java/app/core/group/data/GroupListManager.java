package app.core.group.data;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pick of groups, topics and folders in progress: whoever started it waits on the selection callback; the
 * group pages hear the lists loaded meanwhile.
 */
public class GroupListManager {
    private static final GroupListManager INSTANCE = new GroupListManager();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private SelectionCallback callback;

    /** The chosen items: fixed groups (null when none), topics, folders and the groups they came from. */
    public interface SelectionCallback {
        void onSelected(List<Group> fixedGroups, List<Topic> topics, List<TopicFolder> folders, List<Group> groups);
    }

    public interface Listener {
        void onGroupsLoaded(List<Group> groupList);

        void onDataLoaded(List<Group> groupList, List<Topic> topicList, List<TopicFolder> folderList, List<Group> searchGroupList);
    }

    public static GroupListManager getInstance() {
        return INSTANCE;
    }

    public SelectionCallback getCallback() {
        return callback;
    }

    /** Starts a pick: the callback hears what is chosen. */
    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Ends the pick: the callback and listeners are dropped. */
    public void release() {
        listeners.clear();
        callback = null;
    }
}
