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

import app.config.ApiUrls;
import lib.app.mobile.circle.folder.TopicMoveManager;

/**
 * Moves a topic (extras: group, topic, mfolder, the folder it is in; none for the group's root) into one of the
 * group's folders, or back to the root; the topic lists hear of the move. A folder handed in (folder, no topic)
 * stays where it is: folders hold only topics.
 */
public class TopicFolderListActivity extends GroupListActivity {
    private Group group;
    private Topic topic;
    private final List<TopicFolder> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.grouplist_Move);
        group = getIntent().getParcelableExtra("group");
        topic = getIntent().getParcelableExtra("topic");
    }

    @Override
    protected void load() {
        GroupModel.observe(this, this, GroupModel.api().getTopicPage(ApiUrls.topicApiUrl("getTopics"),
                GroupModel.params("bbsid", group.getBbsid(), "pageSize", "1")), page -> {
            folders.clear();
            folders.add(folder(0, getString(R.string.topic_folder_root)));
            folders.addAll(page.getFolder_list());
            List<String> names = new ArrayList<>();
            for (TopicFolder folder : folders) {
                names.add(folder.getName());
            }
            GroupModel.setItems(listView, names);
        });
    }

    private static TopicFolder folder(int id, String name) {
        TopicFolder folder = new TopicFolder();
        folder.setId(id);
        folder.setName(name);
        return folder;
    }

    @Override
    protected void onItemClick(int position) {
        if (topic == null) {
            // Folders are not kept inside folders: one handed in stays in the group's root.
            finish();
            return;
        }
        TopicFolder target = folders.get(position);
        TopicFolder from = getIntent().getParcelableExtra("mfolder");
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.topicApiUrl("moveTopic"),
                GroupModel.params("uuid", topic.getUuid(), "folderId", String.valueOf(target.getId()))), data -> {
            TopicMoveManager.getInstance().notifyTopicMoved(from == null ? folder(0, "") : from, target, topic);
            finish();
        });
    }
}
