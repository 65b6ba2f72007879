package app.core.feature.download.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

/**
 * Edits (selects and removes) the download center's downloads; no downloads are kept yet, so there is nothing
 * selected for a back press to clear.
 */
public class DownloadEditorFragment extends Fragment {
    public static DownloadEditorFragment newInstance(Bundle args) {
        DownloadEditorFragment fragment = new DownloadEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_center, container, false);
    }

    /** True when the back press was used up here. */
    public boolean onBackPressed() {
        return false;
    }
}
