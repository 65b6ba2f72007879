package app.core.group.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

/**
 * The resources of a group (args "groupId") as the server has them, or else of a folder (args "folder"), by name.
 */
public class ResourceListFragment extends Fragment {
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(getContext());
        reloadData();
        return listView;
    }

    /** Shows the resources as they are now. */
    public void reloadData() {
        if (listView == null || getArguments() == null) {
            return;
        }
        String groupId = getArguments().getString("groupId");
        if (groupId != null) {
            GroupModel.observe(this, getContext(), GroupModel.api().getResources(ApiUrls.groupApiUrl("getResources"),
                    GroupModel.params("circleId", groupId)), data -> show(data.getList()));
            return;
        }
        Resource folder = getArguments().getParcelable("folder");
        show(folder == null ? null : folder.getSubResource());
    }

    private void show(List<Resource> resources) {
        List<String> names = new ArrayList<>();
        if (resources != null) {
            for (Resource resource : resources) {
                names.add(resource.getCataName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    public void refreshFromTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
        reloadData();
    }
}
