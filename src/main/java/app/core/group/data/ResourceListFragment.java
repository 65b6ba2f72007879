/*
 * Shows the names of resources in the list that GroupListFragment provides. Which source is used
 * depends on the arguments. With "groupId" set, the list is requested from the server through
 * GroupModel and filled when the reply arrives. Otherwise it shows the sub-resources of the
 * parcelled "folder", and an empty list when there is none.
 */
package app.core.group.data;

import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;
import app.main.core.group.ui.GroupListFragment;

/**
 * The resources of a group (args "groupId") as the server has them, or else of a folder (args "folder"), by name.
 */
public class ResourceListFragment extends GroupListFragment {
    @Override
    protected void load() {
        reloadData();
    }

    /** Shows the resources as they are now. */
    public void reloadData() {
        // Does nothing before the list view exists or when no arguments were given.
        if (listView == null || getArguments() == null) {
            return;
        }
        String groupId = getArguments().getString("groupId");
        if (groupId != null) {
            // The reply comes asynchronously; the rows shown stay as they were until it arrives.
            GroupModel.observe(this, getContext(), GroupModel.api().getResources(ApiUrls.groupApiUrl("getResources"),
                    GroupModel.params("circleId", groupId)), data -> show(data.getList()));
            return;
        }
        Resource folder = getArguments().getParcelable("folder");
        show(folder == null ? null : folder.getSubResource());
    }

    /**
     * A null list shows as empty; each row uses the resource's catalogue name.
     */
    private void show(List<Resource> resources) {
        List<String> names = new ArrayList<>();
        if (resources != null) {
            for (Resource resource : resources) {
                names.add(resource.getCataName());
            }
        }
        GroupModel.setItems(listView, names);
    }

    public void refreshFromTop() {
        if (listView != null) {
            // Scrolls to the top before reloading; for a group the new rows may only arrive after
            // the scroll.
            listView.setSelection(0);
        }
        reloadData();
    }
}
