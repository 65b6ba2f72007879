/*
 * Searches a group's resources by keyword. load reads the trimmed input and, only when it is not
 * empty, loads the matching resources of the "args" groupId. A tap opens the resource's content in
 * the web viewer, titled with its name.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.platform.mobile.l2.web.WebLauncher;

/**
 * Searches a group's resources ("args": groupId) by words of their names; a tap opens the resource.
 */
public class TopicResouceSearchActivity extends GroupListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_resource_search);
        showSubmit(R.string.group_search, R.string.group_resource_search, v -> load());
    }

    @Override
    protected void load() {
        String keyword = input.getText().toString().trim();
        if (!keyword.isEmpty()) {
            loadResources(getIntent().getBundleExtra("args").getString("groupId"), keyword);
        }
    }

    @Override
    protected void onItemClick(int position) {
        Resource resource = resources.get(position);
        WebLauncher.open(this, resource.getCataName(), resource.getContent());
    }
}
