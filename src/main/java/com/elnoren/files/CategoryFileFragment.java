/*
 * Lists the files of one category in a RecyclerView and lets the user check them into a selection
 * held by the activity-scoped FilesViewModel, which every fragment asking the same activity
 * shares. onCreate reads the Params argument and builds a fragment-scoped CategoryFileViewModel
 * for that category. onViewCreated then builds the adapter before any observer can deliver data.
 * Media rows published by the CategoryFiles singleton are turned into DocumentFile lists on one
 * background thread and posted into the view model, and the view model's category list drives the
 * adapter.
 */
package com.elnoren.files;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.insets.WindowInsetsSource;

import com.elnoren.android.provider.columns.AudioColumns;
import com.elnoren.android.provider.columns.FileColumns;
import com.elnoren.android.provider.columns.ImageColumns;
import com.elnoren.android.provider.columns.VideoColumns;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import lib.common.base.fragment.BaseFragment;
import app.common.util.ToastUtils;
import files.browse.FileAdapter;
import files.browse.FlaggedName;
import ui.list.ItemValidator;
import ui.list.ViewHolderCheckListener;
import ui.list.ViewHolderClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NBSInstrumented
public class CategoryFileFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores Params and onCreate reads them back.
     */
    public static final String PARAMS_KEY = "params";

    /**
     * Set in onCreate; every listener and observer below reads it, so none of them may run before
     * that.
     */
    public CategoryFileViewModel viewModel;
    public RecyclerView recyclerView;
    public FileAdapter adapter;
    public NBSTraceUnit traceUnit;

    // Media rows are converted one update at a time, in arrival order.
    private final ExecutorService converter = Executors.newSingleThreadExecutor();

    /**
     * accepts asks the view model whether the row's file passes the category filter; validate
     * reports whether the shared selection already holds it, and the click listener uses that as
     * the current checked state.
     */
    public ItemValidator itemSelector = new ItemValidator() {
        @Override
        public boolean accepts(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            DocumentFile item = adapter.getItem(position);
            return viewModel.matchesFilter(item);
        }

        @Override
        public boolean validate(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            DocumentFile item = adapter.getItem(position);
            return viewModel.getFilesViewModel().containsFile(item);
        }
    };

    public ViewHolderCheckListener itemCheckListener = new ViewHolderCheckListener() {
        @Override
        public void setChecked(RecyclerView.ViewHolder holder, boolean checked) {
            int position = holder.getAdapterPosition();
            DocumentFile item = adapter.getItem(position);
            // A check is kept only when validateFile flags the file as selected; otherwise nothing
            // is added and the flag's label is shown as a toast.
            if (checked) {
                FlaggedName selected = viewModel.validateFile(item);
                if (selected.isSelected())
                    viewModel.getFilesViewModel().addFile(item);
                else
                    ToastUtils.show(getContext(),selected.getLabel());
            } else {
                viewModel.getFilesViewModel().removeFile(item);
            }
            // Runs in every branch, including a refused check, so the row is rebound whether or
            // not the shared selection changed.
            adapter.notifyItemChanged(position);
        }
    };

    public ViewHolderClickListener itemClickListener = new ViewHolderClickListener() {
        @Override
        public void onClick(RecyclerView.ViewHolder holder) {
            // Toggles the row: a file already in the selection is unchecked, and any other goes
            // through the same checks as a checkbox tap.
            itemCheckListener.setChecked(holder, !itemSelector.validate(holder));
        }
    };

    public FileAdapter.SelectionChecker selectionModeCallback = new FileAdapter.SelectionChecker() {
        @Override
        public boolean canSelect() {
            return !viewModel.isSingleSelection();
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Networkbench session calls bracket the inflation, as they bracket the other lifecycle
        // callbacks below.
        NBSFragmentSession.fragmentOnCreateViewBegin(CategoryFileFragment.class.getName(),
                "com.elnoren.files.CategoryFileFragment", container);
        View view = inflater.inflate(R.layout.cx_files_fragment_category_files, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(CategoryFileFragment.class.getName(),
                "com.elnoren.files.CategoryFileFragment");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CategoryFileFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before setupContent, because the observers it registers call
        // adapter.setFiles.
        initRecyclerView();
        setupContent();
    }

    //创建fragment实例
    public static CategoryFileFragment newInstance(Params params) {
        // onCreate reads PARAMS_KEY from the arguments set here, so the fragment has to be created
        // through this method.
        CategoryFileFragment fragment = new CategoryFileFragment();
        Bundle parameters = new Bundle();
        parameters.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(parameters);
        return fragment;
    }

    /**
     * 设置适配器
     */
    private void initRecyclerView() {

        // getView() is non-null here because this runs from onViewCreated.
        recyclerView = getView().findViewById(R.id.rv_files);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        //设置线性布局
        recyclerView.setLayoutManager(manager);
        adapter = new FileAdapter();
        //设置过滤样式
        adapter.setSelectionProvider(itemSelector);
        //checkbox监听
        adapter.setCheckListener(itemCheckListener);
        //点击监听
        adapter.setClickListener(itemClickListener);
        //单选
        adapter.setSelectionMode(selectionModeCallback);
        //设置适配器
        recyclerView.setAdapter(adapter);
    }

    private void setupContent() {
        adjustBottomPadding();
        // The back icon is refreshed only when the host is a FilesActivity.
        if (getActivity() instanceof FilesActivity)
            ((FilesActivity)getActivity()).updateBackIcon();
        observeFiles();
    }

    private void adjustBottomPadding() {
        // Captured once, so every insets update sets the original padding plus the inset instead
        // of adding up. Example: padding 16 with an inset of 48 gives 64, and a later inset of 24
        // gives 40, not 88.
        int paddingBottom = getView().getPaddingBottom();
        // Hosts that are not a WindowInsetsSource keep the padding as laid out.
        if (getActivity() instanceof WindowInsetsSource) {
            WindowInsetsSource insetsSource = (WindowInsetsSource) getActivity();
            insetsSource.getInsetsData().observe(this, insets -> {
                int bottomPadding = insets.rect.bottom;
                getView().setPadding(
                        getView().getPaddingLeft(),
                        getView().getPaddingTop(),
                        getView().getPaddingRight(),
                        paddingBottom + bottomPadding);
            });
        }
    }

    private void observeFiles() {
        // Observers are owned by the fragment, not its view, so they outlive a recreated view;
        // removing them first keeps one observer per source when onViewCreated runs again.
        viewModel.getListForCategory().removeObservers(this);
        viewModel.getListForCategory().observe(this, new Observer<List<DocumentFile>>() {
            @Override
            public void onChanged(@Nullable List<DocumentFile> files) {
                // The adapter gets a fresh list on each change, and a null value shows as an empty
                // list.
                List<DocumentFile> list = new ArrayList<>();
                if (files != null)
                    list.addAll(files);
                adapter.setFiles(list);
                adapter.notifyDataSetChanged();
            }
        });
        // The six sources below only fill the view model's per-type lists; what reaches the
        // adapter is whatever getListForCategory emits.
        observeImages();
        observeVideos();
        observeAudio();
        observeCompressed();
        observeDocuments();
        observeOthers();
    }

    /**
     * Rows whose getData() is null are skipped, and the rest become file-backed DocumentFiles.
     * Example: three image rows with one null path post a two-item list.
     */
    private void observeImages() {
        CategoryFiles.getInstance(getActivity()).getImages().removeObservers(this);
        CategoryFiles.getInstance(getActivity()).getImages().observe(this, new Observer<ArrayList<ImageColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<ImageColumns> imageColumns) {
                // The conversion runs on the single converter thread, so updates are processed in
                // arrival order off the main thread; postValue is used because LiveData allows
                // setValue only on the main thread.
                converter.execute(() -> {
                    ArrayList<DocumentFile> list = new ArrayList<>();
                    for (com.elnoren.android.provider.columns.MediaColumns columns : imageColumns) {
                        if (columns.getData() == null)
                            continue;
                        list.add(DocumentFile.fromFile(new File(columns.getData())));
                    }
                    viewModel.getImages().postValue(list);
                });
            }
        });
    }

    /**
     * Same conversion as observeImages, applied to video rows and posted to the view model's video
     * list.
     */
    private void observeVideos() {
        CategoryFiles.getInstance(getActivity()).getVideos().removeObservers(this);
        CategoryFiles.getInstance(getActivity()).getVideos().observe(this, new Observer<ArrayList<VideoColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<VideoColumns> videoColumns) {
                converter.execute(() -> {
                    ArrayList<DocumentFile> list = new ArrayList<>();
                    for (com.elnoren.android.provider.columns.MediaColumns columns : videoColumns) {
                        if (columns.getData() == null)
                            continue;
                        list.add(DocumentFile.fromFile(new File(columns.getData())));
                    }
                    viewModel.getVideos().postValue(list);
                });
            }
        });
    }

    /**
     * Same conversion, applied to audio rows and posted to the view model's audio list.
     */
    private void observeAudio() {
        CategoryFiles.getInstance(getActivity()).getAudios().removeObservers(this);
        CategoryFiles.getInstance(getActivity()).getAudios().observe(this, new Observer<ArrayList<AudioColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<AudioColumns> audioColumns) {
                converter.execute(() -> {
                    ArrayList<DocumentFile> list = new ArrayList<>();
                    for (com.elnoren.android.provider.columns.MediaColumns columns : audioColumns) {
                        if (columns.getData() == null)
                            continue;
                        list.add(DocumentFile.fromFile(new File(columns.getData())));
                    }
                    viewModel.getAudios().postValue(list);
                });
            }
        });
    }

    /**
     * Converts the CategoryFiles document rows and posts them to the view model's document list.
     */
    private void observeCompressed() {
        CategoryFiles.getInstance(getActivity()).getDocuments().removeObservers(this);
        CategoryFiles.getInstance(getActivity()).getDocuments().observe(this, new Observer<ArrayList<FileColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<FileColumns> data) {
                converter.execute(() -> {
                    ArrayList<DocumentFile> list = new ArrayList<>();
                    for (com.elnoren.android.provider.columns.MediaColumns columns : data) {
                        if (columns.getData() == null)
                            continue;
                        list.add(DocumentFile.fromFile(new File(columns.getData())));
                    }
                    viewModel.getDocuments().postValue(list);
                });
            }
        });
    }

    /**
     * Converts the CategoryFiles apk rows and posts them to the view model's apk list.
     */
    private void observeDocuments() {
        CategoryFiles.getInstance(getActivity()).getApks().removeObservers(this);
        CategoryFiles.getInstance(getActivity()).getApks().observe(this, new Observer<ArrayList<FileColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<FileColumns> data) {
                converter.execute(() -> {
                    ArrayList<DocumentFile> list = new ArrayList<>();
                    for (com.elnoren.android.provider.columns.MediaColumns columns : data) {
                        if (columns.getData() == null)
                            continue;
                        list.add(DocumentFile.fromFile(new File(columns.getData())));
                    }
                    viewModel.getApks().postValue(list);
                });
            }
        });
    }

    /**
     * Converts the CategoryFiles zip rows and posts them to the view model's zip list.
     */
    private void observeOthers() {
        CategoryFiles.getInstance(getActivity()).getZips().removeObservers(this);
        CategoryFiles.getInstance(getActivity()).getZips().observe(this, new Observer<ArrayList<FileColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<FileColumns> data) {
                converter.execute(() -> {
                    ArrayList<DocumentFile> list = new ArrayList<>();
                    for (com.elnoren.android.provider.columns.MediaColumns columns : data) {
                        if (columns.getData() == null)
                            continue;
                        list.add(DocumentFile.fromFile(new File(columns.getData())));
                    }
                    viewModel.getZips().postValue(list);
                });
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(CategoryFileFragment.class.getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Params params = bundle.getParcelable(PARAMS_KEY);
        // Scoped to the activity, so every fragment asking the same activity gets this instance
        // and its selection.
        FilesViewModel filesViewModel = ViewModelProviders.of(getActivity()).get(FilesViewModel.class);
        // Scoped to this fragment. A factory is needed because CategoryFileViewModel takes
        // constructor arguments; it builds that class whatever class is requested, which matches
        // the single get call. The provider calls it only when this fragment's store holds no
        // instance yet.
        CategoryFileFragment.this.viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CategoryFileViewModel(
                        CategoryFileFragment.this.requireActivity().getApplication(),
                        params.category,
                        filesViewModel
                );
            }
        }).get(CategoryFileViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(CategoryFileFragment.class.getName());
    }

    /**
     * Parcelable carrier for the category, so the category can be stored in the fragment's
     * arguments bundle.
     */
    public static class Params implements Parcelable {
        public Category category;

        public Params() {
        }

        //创建params
        public static Params create(Category category) {
            Params parameters = new Params();
            parameters.category = category;
            return parameters;
        }

        //自定义序列化与反序列化
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Category is written as a nested Parcelable, so it must implement Parcelable; the
            // Parcel constructor reads it back from the same position.
            dest.writeParcelable(category, flags);
        }

        public Params(Parcel parcel) {
            // Category's class loader lets the framework find the class when unparceling.
            category = parcel.readParcelable(Category.class.getClassLoader());
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession
                .fragmentSessionResumeBegin(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CategoryFileFragment.class.getName(),
                "com.elnoren.files.CategoryFileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CategoryFileFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // shutdown rejects new submissions, while conversions already queued still run and post
        // their results.
        converter.shutdown();
        super.onDestroy();
    }
}
