/*
 * Creates a topic folder or renames one, choosing by which extras arrive. submit sends addFolder
 * or renameFolder with the group's bbsid, the typed name and, for a rename, the folder id. The
 * reply data becomes a TopicFolder, returned with folderType 0 for a create or 1 for a rename.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import app.config.ApiUrls;
import lib.json.GsonProvider;

/**
 * Makes a folder in a group (isCreate; groupInfo, or "args" with group from the resource tab), or renames the
 * folder handed in. The caller gets folderType (0 made, 1 renamed) and the folder as topicFolder.
 */
public class TopicCreateFolderActivity extends GroupEditActivity {
    private Group group;
    private TopicFolder folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        group = args != null ? args.getParcelable("group") : getIntent().getParcelableExtra("groupInfo");
        // A rename happens only when there are no "args" and isCreate is false. Even then, a
        // missing "folder" extra leaves folder null, and the screen creates a folder.
        folder = args != null || getIntent().getBooleanExtra("isCreate", false) ? null : getIntent().getParcelableExtra("folder");
        setTexts(folder == null ? R.string.pcenter_notes_group_topic_createFolder : R.string.group_folder_rename,
                R.string.group_folder_name, 0, R.string.comment_ok);
        if (folder != null) {
            titleView.setText(folder.getName());
        }
    }

    @Override
    protected void submit(String title, String content) {
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.topicApiUrl(folder == null ? "addFolder" : "renameFolder"),
                GroupModel.params("bbsid", group.getBbsid(), "name", title, "folderId", folder == null ? "" : String.valueOf(folder.getId()))),
                data -> {
                    // The reply data arrives as an untyped object, so it is written to JSON and
                    // read back to get a TopicFolder.
                    TopicFolder result = GsonProvider.getGson().fromJson(GsonProvider.getGson().toJson(data), TopicFolder.class);
                    setResult(RESULT_OK, new Intent().putExtra("folderType", folder == null ? 0 : 1).putExtra("topicFolder", result));
                    finish();
                });
    }
}
