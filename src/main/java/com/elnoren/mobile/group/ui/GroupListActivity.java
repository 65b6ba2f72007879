package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LiveData;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;
import app.core.base.net.ApiResult;

import app.core.base.ui.BaseActivity;

/**
 * The group screens that show a list (topics, folders, members, names) in activity_group_list: the list loads
 * each time the screen shows; an input and a button for the screens that take them.
 */
public abstract class GroupListActivity extends BaseActivity {
    public ListView listView;
    public EditText input;
    public Button submit;
    /** The topics shown, for the screens that list topics. */
    public final List<Topic> topics = new ArrayList<>();
    /** The entries shown, for the screens that list plain entries (members, modules). */
    public final List<Map<String, Object>> entries = new ArrayList<>();
    /** The resources shown, for the screens that list a group's resources. */
    public final List<Resource> resources = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        listView = findViewById(R.id.lv_group_list);
        input = findViewById(R.id.et_group_input);
        submit = findViewById(R.id.btn_group_submit);
        listView.setEmptyView(findViewById(R.id.tv_group_empty));
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    /** Asks the server for the list and shows it. */
    protected abstract void load();

    protected void onItemClick(int position) {
    }

    protected void showTopics(List<Topic> list) {
        topics.clear();
        topics.addAll(list);
        List<String> titles = new ArrayList<>();
        for (Topic topic : list) {
            titles.add(topic.getTitle());
        }
        GroupModel.setItems(listView, titles);
    }

    /** Shows the entries by name, those whose flag is 1 checked. */
    protected void showChecked(LiveData<ApiResult<TData<List<Map<String, Object>>>>> request, String flag) {
        GroupModel.show(this, listView, request, entry -> String.valueOf(entry.get("name")), list -> {
            entries.clear();
            entries.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                listView.setItemChecked(i, ((Number) list.get(i).get(flag)).intValue() == 1);
            }
        });
    }

    /** Shows the resources of the group whose names hold the keyword. */
    protected void loadResources(String groupId, String keyword) {
        GroupModel.observe(this, this, GroupModel.api().getResources(ApiUrls.groupApiUrl("getResources"),
                GroupModel.params("circleId", groupId, "keyword", keyword)), data -> {
            resources.clear();
            resources.addAll(data.getList());
            List<String> names = new ArrayList<>();
            for (Resource resource : resources) {
                names.add(resource.getCataName());
            }
            GroupModel.setItems(listView, names);
        });
    }

    /** Deletes the resource; done runs once the server has. */
    protected void deleteResource(String groupId, Resource resource, Runnable done) {
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.groupApiUrl("deleteResource"),
                GroupModel.params("circleId", groupId, "key", resource.getKey())), data -> done.run());
    }

    /** Shows the button (and the input when it has a hint) with the action given. */
    protected void showSubmit(@StringRes int text, @StringRes int hint, View.OnClickListener action) {
        submit.setText(text);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(action);
        if (hint != 0) {
            input.setHint(hint);
            input.setVisibility(View.VISIBLE);
        }
    }
}
