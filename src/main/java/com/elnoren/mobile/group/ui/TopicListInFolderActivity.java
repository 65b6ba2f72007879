/*
 * Lists one folder's subfolders followed by its topics in a single list. Rows below folders.size()
 * are folders, and each later row maps to a topic by subtracting that count. Tapping a folder
 * opens this same screen for it; tapping a topic opens the topic, except in choice mode. In choice
 * mode the checked topics return with result code 1. A result from a nested folder gets this
 * level's checks added and is passed up, so picks from every level reach the first caller.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;
import lib.app.mobile.circle.manager.TopicEventHub;

/**
 * The folders and topics in one of a group's folders (extras: groupInfo, folder); a tap opens the folder or the
 * topic. In choice mode (group_choiceModel) the checked topics go back as "selectTopicList" with result code 1,
 * also those checked in a folder opened from here.
 */
public class TopicListInFolderActivity extends GroupListActivity {
    private Group group;
    private boolean choiceMode;
    /**
     * The subfolders from the last load, in list order; their count is the row offset of the first
     * topic.
     */
    private final List<TopicFolder> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getIntent().getParcelableExtra("groupInfo");
        TopicFolder folder = getIntent().getParcelableExtra("folder");
        setTitle(folder.getName());
        choiceMode = getIntent().getBooleanExtra("group_choiceModel", false);
        if (choiceMode) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            showSubmit(R.string.comment_ok, 0, v -> returnChecked());
        }
    }

    @Override
    protected void load() {
        TopicFolder folder = getIntent().getParcelableExtra("folder");
        // Asks for up to 100 entries. The folder is read again from the intent because onCreate
        // keeps only its name, as the title.
        GroupModel.observe(this, this, GroupModel.api().getTopicPage(ApiUrls.topicApiUrl("getTopics"), GroupModel.params("bbsid",
                group.getBbsid(), "folderId", String.valueOf(folder.getId()), "pageSize", "100")), page -> {
            folders.clear();
            folders.addAll(page.getFolder_list());
            List<String> names = new ArrayList<>();
            for (TopicFolder each : folders) {
                names.add(each.getName());
            }
            showTopics(names, page.getList());
        });
    }

    @Override
    protected void onItemClick(int position) {
        if (position < folders.size()) {
            // putExtras(getIntent()) carries groupInfo and group_choiceModel down, then "folder"
            // is replaced with the tapped one.
            startActivityForResult(new Intent(this, TopicListInFolderActivity.class).putExtras(getIntent())
                    .putExtra("folder", folders.get(position)), 1);
        } else if (!choiceMode) {
            TopicEventHub.getInstance().openTopic(this, group, topics.get(position - folders.size()), new ArrayList<>(), null, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a nested choice result uses code 1; a child left by back returns RESULT_CANCELED,
        // and this screen stays open. The child's list gets this level's checked topics added, and
        // the same intent goes up.
        if (resultCode == 1) {
            ArrayList<Topic> checked = data.getParcelableArrayListExtra("selectTopicList");
            for (int i = 0; i < topics.size(); i++) {
                if (listView.isItemChecked(folders.size() + i)) {
                    checked.add(topics.get(i));
                }
            }
            setResult(1, data.putParcelableArrayListExtra("selectTopicList", checked));
            finish();
        }
    }

    private void returnChecked() {
        ArrayList<Topic> checked = new ArrayList<>();
        for (int i = 0; i < topics.size(); i++) {
            if (listView.isItemChecked(folders.size() + i)) {
                checked.add(topics.get(i));
            }
        }
        setResult(1, new Intent().putParcelableArrayListExtra("selectTopicList", checked));
        finish();
    }
}
