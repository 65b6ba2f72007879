/*
 * Lists the files that DownloadCenterFragment.listDownloads returns as checkable rows and deletes
 * the checked ones when the delete button is pressed. The downloads list and the list view's rows
 * share one order, so a row's position is also the index of its file, and show() rebuilds the
 * adapter from the list after every change. onBackPressed lets the host clear the current choice
 * before leaving.
 */
package app.core.feature.download.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the download center's downloads: the rows chosen are deleted by the button; a back press clears the choice
 * first.
 */
public class DownloadEditorFragment extends Fragment {
    public ListView listView;
    public List<File> downloads = new ArrayList<>();

    public static DownloadEditorFragment newInstance(Bundle args) {
        DownloadEditorFragment fragment = new DownloadEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the download center's layout and makes its hidden delete button visible, so this
        // screen differs from the viewer only in choice mode and deletion.
        View view = inflater.inflate(R.layout.fragment_download_center, container, false);
        listView = view.findViewById(R.id.lv_downloads);
        listView.setEmptyView(view.findViewById(R.id.tv_download_empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        View deleteButton = view.findViewById(R.id.btn_download_delete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(v -> deleteChosen());
        // Cleared before refilling, because onCreateView runs again when the view is recreated and
        // would otherwise append the same files twice.
        downloads.clear();
        downloads.addAll(DownloadCenterFragment.listDownloads(getContext()));
        show();
        return view;
    }

    private void show() {
        List<String> names = new ArrayList<>();
        for (File file : downloads) {
            names.add(file.getName());
        }
        // Checked positions belong to the old rows; without clearing them, positions from before a
        // deletion would mark other files afterwards.
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void deleteChosen() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Walks from the end so that removing index i never shifts an index not yet visited; with
        // rows 1 and 3 checked, 3 goes first and 1 still points at the right file.
        for (int i = downloads.size() - 1; i >= 0; i--) {
            // A file that cannot be deleted keeps its row.
            if (checked.get(i) && downloads.get(i).delete()) {
                downloads.remove(i);
            }
        }
        show();
    }

    /** True when the back press was used up here: it cleared the choice. */
    public boolean onBackPressed() {
        if (listView.getCheckedItemCount() == 0) {
            return false;
        }
        listView.clearChoices();
        // Asks for a new layout pass so the check marks are drawn cleared.
        listView.requestLayout();
        return true;
    }
}
