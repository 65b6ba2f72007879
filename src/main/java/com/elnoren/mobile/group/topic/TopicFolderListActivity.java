/*
 * Offers the group's root and its folders as places to move either a topic or a folder into. load
 * asks getTopics for a single topic only to get the folder list, puts a root folder with id 0
 * first, and keeps folders in row order. A tap sends moveTopic or moveFolder, depending on whether
 * a topic extra was given, tells TopicMoveManager where the item came from and went, then closes.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.GroupListActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;
import lib.app.mobile.circle.folder.TopicMoveManager;

/**
 * Moves a topic (extras: group, topic, mfolder, the folder it is in; none for the group's root), or a folder (folder
 * in place of topic), into one of the group's folders, or back to the root; the topic lists hear of the move.
 */
public class TopicFolderListActivity extends GroupListActivity {
    private Group group;
    private Topic topic;
    /**
     * Read from the "folder" extra; topic being non-null is what chooses topic mode in every
     * method.
     */
    private TopicFolder movingFolder;
    /**
     * Holds the rows in their shown order, so a row position indexes it directly; index 0 is the
     * root.
     */
    private final List<TopicFolder> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.grouplist_Move);
        group = getIntent().getParcelableExtra("group");
        topic = getIntent().getParcelableExtra("topic");
        movingFolder = getIntent().getParcelableExtra("folder");
    }

    @Override
    protected void load() {
        GroupModel.observe(this, this, GroupModel.api().getTopicPage(ApiUrls.topicApiUrl("getTopics"),
                GroupModel.params("bbsid", group.getBbsid(), "folderId", "", "pageSize", "1")), page -> {
            folders.clear();
            // The root gets id 0, the same id given to the origin below when mfolder is absent, so
            // moves to and from the root look alike to listeners.
            folders.add(folder(0, getString(R.string.topic_folder_root)));
            List<String> names = new ArrayList<>();
            for (TopicFolder folder : page.getFolder_list()) {
                // a folder moved is not offered as its own place
                if (topic != null || folder.getId() != movingFolder.getId()) {
                    folders.add(folder);
                }
            }
            for (TopicFolder folder : folders) {
                names.add(folder.getName());
            }
            GroupModel.setItems(listView, names);
        });
    }

    /**
     * Builds a bare folder with only its id and name set, used for the root entries.
     */
    private static TopicFolder folder(int id, String name) {
        TopicFolder folder = new TopicFolder();
        folder.setId(id);
        folder.setName(name);
        return folder;
    }

    @Override
    protected void onItemClick(int position) {
        TopicFolder target = folders.get(position);
        // Read on each tap; when it is absent the item is taken to sit in the root.
        TopicFolder from = getIntent().getParcelableExtra("mfolder");
        TopicFolder oldFolder = from == null ? folder(0, "") : from;
        String to = String.valueOf(target.getId());
        // A topic move needs only the topic's uuid and the target; a folder move sends the group,
        // the moving folder's id and the target as parentId.
        Map<String, String> params = topic != null ? GroupModel.params("uuid", topic.getUuid(), "folderId", to)
                : GroupModel.params("bbsid", group.getBbsid(), "folderId", String.valueOf(movingFolder.getId()), "parentId", to);
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.topicApiUrl(topic != null ? "moveTopic" : "moveFolder"), params), data -> {
            // Listeners hear of the move only after the server has accepted it, and the screen
            // closes afterwards.
            if (topic != null) {
                TopicMoveManager.getInstance().notifyTopicMoved(oldFolder, target, topic);
            } else {
                TopicMoveManager.getInstance().notifyFolderMoved(oldFolder, target, movingFolder);
            }
            finish();
        });
    }
}
