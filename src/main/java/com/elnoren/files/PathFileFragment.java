/*
 * Shows one directory's contents as a checkable list and lets the user pick files from it. Tapping
 * a subdirectory pushes a new instance of this fragment onto the parent HubFragment. Each instance
 * gets its own PathFileViewModel, built by a factory that hands it the activity-scoped
 * FilesViewModel, so all the stacked directory screens share one selection and one set of options.
 * The starting directory comes from the Params argument and falls back to the external storage
 * root. loadDirectory asks the view model to list that directory in the background, clears the
 * adapter and shows the loading view, and the LiveData observer later fills the adapter. The views
 * and the adapter must exist before loadDirectory runs, so onViewCreated sets them up first.
 */
package com.elnoren.files;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.fragment.HubFragment;
import app.util.insets.WindowInsetsSource;
import ui.list.ItemValidator;
import ui.list.ViewHolderCheckListener;
import ui.list.ViewHolderClickListener;
import files.browse.FileAdapter;
import files.browse.FlaggedName;
import app.common.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PathFileFragment extends Fragment {
    /**
     * Key under which newInstance stores the Params in the arguments bundle and onViewCreated
     * reads them back.
     */
    public static final String PARAMS_KEY = "params";
    /**
     * Request code handled in onActivityResult; a non-OK result or a null intent for this code
     * cancels and finishes the whole host activity.
     */
    public static final int REQUEST_PICK_DIRECTORY = 0xff01;

    public RecyclerView recyclerView;
    public FileAdapter adapter;
    public View loadingView;

    public PathFileViewModel viewModel;
    public NBSTraceUnit traceUnit;

    /**
     * accepts decides whether a row may be selected at all, by the extension filter alone;
     * validate reports whether the row's file is in the shared selection, which is the row's
     * checked state.
     */
    public ItemValidator itemCallback = new ItemValidator() {
        @Override
        public boolean accepts(RecyclerView.ViewHolder holder) {
            // The holder's adapter position maps it back to the file at that index in the
            // adapter's current list.
            int index = holder.getAdapterPosition();
            DocumentFile file = adapter.getItem(index);
            return viewModel.matchesExtensionFilter(file);
        }

        @Override
        public boolean validate(RecyclerView.ViewHolder holder) {
            int index = holder.getAdapterPosition();
            DocumentFile file = adapter.getItem(index);
            return viewModel.getFilesViewModel().containsFile(file);
        }
    };
    /**
     * Checking runs validateFile before adding the file; on failure the message is shown and the
     * selection is left unchanged. Unchecking removes the file without any validation.
     */
    public ViewHolderCheckListener checkCallback = new ViewHolderCheckListener() {
        @Override
        public void setChecked(RecyclerView.ViewHolder holder, boolean checked) {
            int index = holder.getAdapterPosition();
            DocumentFile file = adapter.getItem(index);
            if (checked) {
                FlaggedName name = viewModel.validateFile(file);
                if (name.isSelected()) {
                    // add file
                    viewModel.getFilesViewModel().addFile(file);
                } else {
                    // display error
                    ToastUtils.show(getContext(), name.getLabel());
                }
            } else {
                // remove file
                viewModel.getFilesViewModel().removeFile(file);
            }
            // The row is redrawn in every case so the checkbox shows the real selection state,
            // e.g. it reverts to unchecked when validation rejected the file.
            adapter.notifyItemChanged(index);
        }
    };
    /**
     * A directory opens as a new screen. A file is toggled by passing the inverse of its current
     * selection state, so tapping a selected file unchecks it, and tapping an unselected one takes
     * the checked path with its validation.
     */
    public ViewHolderClickListener clickCallback = new ViewHolderClickListener() {
        @Override
        public void onClick(RecyclerView.ViewHolder holder) {
            int index = holder.getAdapterPosition();
            DocumentFile file = adapter.getItem(index);
            if (file.isDirectory()) {
                // switch to directory fragment
                pushDirectory(file);
            } else if (file.isFile()) {
                // The item callback's validate is the source of truth here, not the visual
                // checkbox, so a row left stale on screen still toggles correctly.
                checkCallback.setChecked(holder, !itemCallback.validate(holder));
            }
        }
    };
    /**
     * Tells the adapter that selection is allowed unless the options limit the pick to one file.
     */
    public FileAdapter.SelectionChecker adapterCallback = new FileAdapter.SelectionChecker() {
        @Override
        public boolean canSelect() {
            return !viewModel.isSingleSelect();
        }
    };

    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.rv_files);
        loadingView = getView().findViewById(R.id.loading_view);
    }

    /**
     * Bottom padding is applied first so the insets observer captures the view's original padding
     * before anything else changes it.
     */
    private void setupRecyclerView() {
        applyBottomPadding();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter();
        adapter.setSelectionProvider(itemCallback);
        adapter.setCheckListener(checkCallback);
        adapter.setClickListener(clickCallback);
        adapter.setSelectionMode(adapterCallback);
        recyclerView.setAdapter(adapter);
        // The loading view starts hidden; loadDirectory makes it visible until the observer
        // receives a list.
        loadingView.setVisibility(View.GONE);

        // Observation starts only after the adapter exists, because the observer writes into it.
        observeFiles();
    }

    private void observeFiles() {
        // The observer is bound to this fragment's lifecycle; each emission hides the loading view
        // and rebinds the whole list.
        viewModel.getFileList().observe(this, new Observer<List<DocumentFile>>() {
            @Override
            public void onChanged(@Nullable List<DocumentFile> files) {
                loadingView.setVisibility(View.GONE);

                refreshAdapterData();
            }
        });
    }

    /**
     * Reads the LiveData's current value rather than the observer argument; a null list becomes an
     * empty one, so the adapter is never given null.
     */
    private void refreshAdapterData() {
        List<DocumentFile> files = viewModel.getFileList().getValue();
        if (files == null) {
            files = new ArrayList<>();
        }
        adapter.setFiles(files);
        // A full rebind is used because the list is replaced wholesale, not edited item by item.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_DIRECTORY) {
            // Only this request code is handled. Backing out of the directory picker ends the
            // activity with RESULT_CANCELED instead of leaving an empty browser.
            if (resultCode != Activity.RESULT_OK || data == null) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                return;
            }
            Uri uri = data.getData();
            // An OK result without a URI leaves the current listing untouched.
            if (uri == null) return;

            // The picked tree URI is wrapped as a tree DocumentFile and loaded like any other
            // directory.
            DocumentFile file = DocumentFile.fromTreeUri(getContext(), uri);
            loadDirectory(file);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The lifecycle overrides in this class wrap their super calls in NBS tracing and session
        // calls that record fragment timing.
        NBSTraceEngine.startTracingInFragment(PathFileFragment.class.getName());
        super.onCreate(savedInstanceState);

        // Activity-scoped, so every PathFileFragment in this activity gets the same instance,
        // which holds the selection and the options.
        FilesViewModel baseModel = ViewModelProviders.of(getActivity()).get(FilesViewModel.class);
        // A factory is needed because PathFileViewModel's constructor takes the base model. The
        // model is scoped to this fragment, so each directory screen keeps its own listing.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                // The unchecked cast holds because get is only called with
                // PathFileViewModel.class.
                return (T) new PathFileViewModel(getActivity().getApplication(), baseModel);
            }
        })
                .get(PathFileViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(PathFileFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment", container);
        View fragmentView = inflater.inflate(R.layout.cx_files_fragment_path_files, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment");
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before setupRecyclerView, which reads the recyclerView and
        // loadingView fields.
        initViews();

        setupRecyclerView();

        Bundle args = getArguments();
        // Each step tolerates null: missing arguments, missing Params or a missing URI all lead to
        // the storage-root fallback below.
        Params params = args == null ? null : (Params) args.getParcelable(PARAMS_KEY);
        Uri directoryUri = params == null ? null : params.directoryUri;
        // Only the URI's path is used, as a plain File.
        DocumentFile current = directoryUri == null ? null : DocumentFile.fromFile(new File(directoryUri.getPath()));
        if (current == null) {
            current = DocumentFile.fromFile(Environment.getExternalStorageDirectory());
        }
        loadDirectory(current);
    }

    /**
     * Opens the subdirectory as a new fragment whose Params carry its URI; the parent fragment
     * must be a HubFragment or the cast fails.
     */
    private void pushDirectory(@NonNull DocumentFile file) {
        PathFileFragment fragment = newInstance(Params.create(file.getUri()));
        ((HubFragment) getParentFragment()).pushFragment(fragment);
    }

    /**
     * Arguments go in a Bundle so the Params are restored when the system recreates the fragment.
     */
    public static PathFileFragment newInstance(Params params) {
        PathFileFragment fragment = new PathFileFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the background listing, clears the rows now on screen and shows the loading view
     * until the observer delivers the new list. When the hub has a previous screen, the activity's
     * back icon is refreshed.
     */
    private void loadDirectory(DocumentFile directory) {
        viewModel.loadFiles(directory);
        // The old count is read before the list is replaced, so the removal covers exactly the old
        // rows, e.g. 12 rows gives notifyItemRangeRemoved(0, 12).
        int count = adapter.getItemCount();
        adapter.setFiles(new ArrayList<DocumentFile>());
        adapter.notifyItemRangeRemoved(0, count);
        loadingView.setVisibility(View.VISIBLE);

        if (((HubFragment) getParentFragment()).hasPrevious()) {
            if (getActivity() instanceof FilesActivity) {
                ((FilesActivity) getActivity()).updateBackIcon();
            }
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PathFileFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment", PathFileFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PathFileFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 自动保存bottom padding的值，避免把外部设置的padding值给覆盖了
     */
    private void applyBottomPadding() {
        // Captured once, so each inset emission adds to the original padding instead of piling up,
        // e.g. 16 px of padding plus a 48 px inset gives 64 px on every emission.
        final int initialBottomPadding = getView().getPaddingBottom();
        // Only activities implementing WindowInsetsSource supply insets; with any other activity
        // the padding stays as laid out.
        if (getActivity() instanceof WindowInsetsSource) {
            ((WindowInsetsSource) getActivity()).getInsetsData().observe(this, insets -> {
                getView().setPadding(
                        getView().getPaddingLeft(),
                        getView().getPaddingTop(),
                        getView().getPaddingRight(),
                        initialBottomPadding + insets.rect.bottom);
            });
        }
    }

    /**
     * Parcelable fragment argument carrying the directory URI; a null URI makes onViewCreated use
     * the storage root.
     */
    public static class Params implements Parcelable {
        public Uri directoryUri;

        public Params() {
        }

        public static Params create(@Nullable Uri directoryUri) {
            Params p = new Params();
            p.directoryUri = directoryUri;
            return p;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The single field is written here and read back in the Parcel constructor; both must
            // stay in the same order if fields are added.
            dest.writeParcelable(this.directoryUri, flags);
        }

        public Params(Parcel in) {
            this.directoryUri = in.readParcelable(Uri.class.getClassLoader());
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
