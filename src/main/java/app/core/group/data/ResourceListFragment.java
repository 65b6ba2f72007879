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

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources of a folder (args "folder"), by name.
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

    /** Shows the folder's resources as they are now. */
    public void reloadData() {
        if (listView == null || getArguments() == null) {
            return;
        }
        Resource folder = getArguments().getParcelable("folder");
        List<String> names = new ArrayList<>();
        if (folder != null && folder.getSubResource() != null) {
            for (Resource resource : folder.getSubResource()) {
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
