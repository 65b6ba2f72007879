package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;

/**
 * Edits the list of a group's resources ("args": groupId): the checked ones are deleted.
 */
public class GroupResourceEditActivity extends GroupListActivity {
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_group_list_edit);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        showSubmit(R.string.grouplist_Delete, 0, v -> deleteChecked());
    }

    @Override
    protected void load() {
        loadResources(getIntent().getBundleExtra("args").getString("groupId"), "");
    }

    private void deleteChecked() {
        for (int i = 0; i < resources.size(); i++) {
            if (listView.isItemChecked(i)) {
                pending++;
                deleteResource(getIntent().getBundleExtra("args").getString("groupId"), resources.get(i), () -> {
                    if (--pending == 0) {
                        finish();
                    }
                });
            }
        }
    }
}
