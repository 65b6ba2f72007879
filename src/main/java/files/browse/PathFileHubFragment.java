/*
 * Hosts a stack of PathFileFragment directory listings and keeps a path label in step with
 * whichever listing is on top. Each listing's directory is read back from the Parcelable stored
 * under "params" in its arguments, then formatted by showPath. The label is refreshed when the
 * view is created, when a child is added, and after a back press that the base HubFragment
 * handled.
 */
package files.browse;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fragment.HubFragment;
import app.common.core.util.MediaQueries;
import com.elnoren.files.PathFileFragment;
import com.elnoren.files.R;

import java.io.File;

public class PathFileHubFragment extends HubFragment {
    TextView pathView;

    public static PathFileHubFragment newInstance() {
        return new PathFileHubFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cx_files_fragment_path_file_hub, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pathView = view.findViewById(R.id.tv_path);

        FragmentManager manager = getChildFragmentManager();
        // An empty child back stack means a fresh start, so a root listing with no directory is
        // added and the label shows "/". Otherwise the child stack survived recreation, and the
        // top entry's name, used as its fragment tag, finds the listing to show.
        if (manager.getBackStackEntryCount() == 0) {
            PathFileFragment fileFragment = PathFileFragment.newInstance(PathFileFragment.Params.create(null));
            addChildFragment(fileFragment, false, true);
        } else {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
            showPath(directoryUriOf(manager.findFragmentByTag(entry.getName())));
        }
    }

    @Override
    public void addChildFragment(Fragment fragment, boolean attachView, boolean addToBackStack) {
        super.addChildFragment(fragment, attachView, addToBackStack);
        Uri directoryUri = directoryUriOf(fragment);
        showPath(directoryUri);
    }

    @Override
    public boolean onBackPressed() {
        boolean pressed = super.onBackPressed();
        if (pressed) {
            FragmentManager manager = getChildFragmentManager();
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
            Fragment fragment = manager.findFragmentByTag(entry.getName());
            Uri directoryUri = directoryUriOf(fragment);
            showPath(directoryUri);
        }
        return pressed;
    }

    /**
     * Returns null for anything that is not a PathFileFragment or that has no params, and showPath
     * turns that null into the root label.
     */
    private Uri directoryUriOf(Fragment fragment) {
        Uri directoryUri = null;
        if (fragment instanceof PathFileFragment) {
            Bundle args = fragment.getArguments();
            PathFileFragment.Params params = args != null ? args.getParcelable("params") : null;
            if (params != null) {
                directoryUri = params.directoryUri;
            }
        }
        return directoryUri;
    }

    public void showPath(Uri uri) {
        // Only file-scheme URIs are formatted as paths; a null URI or any other scheme shows "/".
        String path = uri != null && MediaQueries.isFileUri(uri)
                ? PathFormatter.format(new File(uri.getPath()))
                : "/";
        pathView.setText(path);
    }
}
