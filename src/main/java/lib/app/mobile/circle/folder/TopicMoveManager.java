package lib.app.mobile.circle.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Moving topics and folders between a group's folders: the move screen, and the lists that hear of each move.
 */
public class TopicMoveManager {
    private static final TopicMoveManager INSTANCE = new TopicMoveManager();
    private final List<FolderMoveListener> folderListeners = new CopyOnWriteArrayList<>();
    private final List<TopicMoveListener> topicListeners = new CopyOnWriteArrayList<>();

    public interface FolderMoveListener {
        void onFolderMoved(TopicFolder oldFolder, TopicFolder newFolder, TopicFolder folder);

        void onFolderChanged(TopicFolder folder);
    }

    public interface TopicMoveListener {
        void onTopicMoved(TopicFolder oldFolder, TopicFolder newFolder, Topic topic);

        void onFolderChanged(TopicFolder folder);
    }

    public static TopicMoveManager getInstance() {
        return INSTANCE;
    }

    public void addListener(FolderMoveListener listener) {
        folderListeners.add(listener);
    }

    public void removeListener(FolderMoveListener listener) {
        folderListeners.remove(listener);
    }

    public void addListener(TopicMoveListener listener) {
        topicListeners.add(listener);
    }

    public void removeListener(TopicMoveListener listener) {
        topicListeners.remove(listener);
    }

    /** Tells the lists that the topic moved from oldFolder to newFolder (id 0: the group's root). */
    public void notifyTopicMoved(TopicFolder oldFolder, TopicFolder newFolder, Topic topic) {
        for (TopicMoveListener listener : topicListeners) {
            listener.onTopicMoved(oldFolder, newFolder, topic);
        }
    }

    /** Tells the lists that the folder moved from oldFolder to newFolder (id 0: the group's root). */
    public void notifyFolderMoved(TopicFolder oldFolder, TopicFolder newFolder, TopicFolder folder) {
        for (FolderMoveListener listener : folderListeners) {
            listener.onFolderMoved(oldFolder, newFolder, folder);
        }
    }

    /** Opens the folder chooser to move the folder out of parent (null: the group's root). */
    public static void moveFolder(Activity activity, Group group, TopicFolder parent, TopicFolder folder, CourseGroupClassItem classItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", parent);
        bundle.putParcelable("folder", folder);
        bundle.putParcelable("courseGroupClassInfo", classItem);
        activity.startActivity(new Intent(activity, TopicFolderListActivity.class).putExtras(bundle));
    }
}
