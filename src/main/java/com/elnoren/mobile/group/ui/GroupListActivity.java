package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LiveData;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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
import app.main.core.group.ui.GroupListFragment;

/**
 * The group screens that show a list (topics, folders, members, names) as an activity: they show it in a
 * GroupListFragment, which loads it each time the screen shows and hands the taps on to the screen; an input and a
 * button for the screens that take them.
 */
public abstract class GroupListActivity extends BaseActivity {
    public ListView listView;
    public EditText input;
    public Button submit;
    private GroupListFragment list;
    /** The topics shown, for the screens that list topics. */
    public final List<Topic> topics = new ArrayList<>();
    /** The entries shown, for the screens that list plain entries (members, modules). */
    public final List<Map<String, Object>> entries = new ArrayList<>();
    /** The resources shown, for the screens that list a group's resources. */
    public final List<Resource> resources = new ArrayList<>();

    /** The list of an activity screen: its loads and taps go to the activity. */
    public static class ScreenList extends GroupListFragment {
        @Override
        protected void load() {
            ((GroupListActivity) getActivity()).load();
        }

        @Override
        protected void onItemClick(int position) {
            ((GroupListActivity) getActivity()).onItemClick(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ScreenList();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, list).commitNow();
        listView = list.listView;
        input = list.input;
        submit = list.submit;
    }

    /** Asks the server for the list and shows it; each time the screen shows. */
    protected abstract void load();

    protected void onItemClick(int position) {
    }

    protected void showTopics(List<Topic> list) {
        showTopics(new ArrayList<>(), list);
    }

    /** Shows the rows named first (a folder's folders), then the topics. */
    protected void showTopics(List<String> first, List<Topic> list) {
        topics.clear();
        topics.addAll(list);
        List<String> titles = new ArrayList<>(first);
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
        list.showSubmit(text, hint, action);
    }
}
