/*
 * Holds one directory screen's listing and the rules for adding a file to the shared selection.
 * loadFiles lists the directory through TaskExecutor. It keeps the entries that pass the hidden
 * and size filters and sorts directories before files, then by name. It publishes the result to
 * fileListLiveData only if that directory is still the current one, so a late result from an
 * earlier call is dropped. validateFile checks the count limit, then the minimum size, then the
 * maximum size, against the shared FilesViewModel's options and returns the first failure as a
 * message.
 */
package com.elnoren.files;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;

import com.elnoren.android.util.StorageUnit;

import files.browse.FlaggedName;
import lib.core.files.filter.ExtensionFilter;
import lib.core.files.filter.Filter;
import lib.core.files.filter.HiddenFilter;
import lib.core.files.filter.SizeFilter;

import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class PathFileViewModel extends AndroidViewModel {
    public FilesViewModel filesViewModel;

    public DocumentFile currentDirectory;
    public MediatorLiveData<List<DocumentFile>> fileListLiveData;
    // filters
    public HiddenFilter hiddenFilter;
    public ExtensionFilter extensionFilter;
    public SizeFilter sizeFilter = new SizeFilter(1L, -1L);
    /**
     * Filters applied by loadFiles. extensionFilter is not added here, so files failing it are
     * still listed and are only blocked from selection through matchesExtensionFilter.
     */
    public List<Filter> filters = new ArrayList<>();


    public PathFileViewModel(@NonNull Application application, FilesViewModel baseViewModel) {
        super(application);
        this.fileListLiveData = new MediatorLiveData<>();
        this.filesViewModel = baseViewModel;

        // The hidden-file setting is read once, at construction.
        this.hiddenFilter = new HiddenFilter(baseViewModel.getOptions().isShowHiddenFiles());
        this.extensionFilter = new ExtensionFilter(baseViewModel.getOptions().getAcceptFileExtensions(), baseViewModel.getOptions().getExcludeFileExtensions());
        filters.add(hiddenFilter);
        filters.add(sizeFilter);
    }

    public DocumentFile getCurrentDirectory() {
        return currentDirectory;
    }

    public LiveData<List<DocumentFile>> getFileList() {
        return fileListLiveData;
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    /**
     * The count check comes first, so at the limit even a file of valid size gets the count
     * message, e.g. with maxCount 20 and 20 files selected.
     */
    public FlaggedName validateFile(DocumentFile file) {
        if (hasReachedMaxCount()) {
            return new FlaggedName(false, getApplication().getString(R.string.cx_files_select_exceeds_count_limit, filesViewModel.getOptions().getMaxCount()));
        }
        if (isBelowMinSize(file)) {
            // The limit is converted from bytes by StorageUnit and has "MB" appended before it is
            // formatted into the message.
            return new FlaggedName(false, getApplication().getString(R.string.cx_files_file_size_below_lower_limit, StorageUnit.BYTES.toMegabytes(filesViewModel.getOptions().getMinFileSize()) + "MB"));
        }
        if (isAboveMaxSize(file)) {
            return new FlaggedName(false, getApplication().getString(R.string.cx_files_file_size_exceeds_upper_limit, StorageUnit.BYTES.toMegabytes(filesViewModel.getOptions().getMaxFileSize()) + "MB"));
        }
        return new FlaggedName(true, null);
    }

    public boolean matchesExtensionFilter(DocumentFile file) {
        return extensionFilter.accept(file);
    }

    private boolean hasReachedMaxCount() {
        // Uses >=, so with maxCount 1 and one file selected, another file can't be checked until
        // the first is removed.
        return filesViewModel.getFilesLiveData().getValue().size() >= filesViewModel.getOptions().getMaxCount();
    }

    public boolean isSingleSelect() {
        return filesViewModel.getOptions().getMaxCount() == 1;
    }

    private boolean isBelowMinSize(DocumentFile file) {
        return file.length() < filesViewModel.getOptions().getMinFileSize();
    }

    private boolean isAboveMaxSize(DocumentFile file) {
        // A maxFileSize of 0 or less disables the upper limit. The minimum has no such guard, but
        // a minimum of 0 never rejects because lengths are not negative.
        return filesViewModel.getOptions().getMaxFileSize() > 0 && file.length() > filesViewModel.getOptions().getMaxFileSize();
    }

    public void loadFiles(final DocumentFile directory) {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<DocumentFile>>() {
            @Override
            public List<DocumentFile> doInBackground() {
                List<DocumentFile> files = new ArrayList<>();
                DocumentFile[] list = directory.listFiles();
                if (list != null) {
                    for (DocumentFile file : list) {
                        boolean shouldAccept = true;
                        // Every filter is evaluated; a file is kept only if all of them accept it.
                        for (Filter filter : filters) {
                            if (!filter.accept(file)) {
                                shouldAccept = false;
                            }
                        }
                        if (shouldAccept)
                            files.add(file);
                    }
                }

                // Directories come before files; within the same kind, names compare with
                // String.compareTo, which is case-sensitive ('Z' sorts before 'a'). Null names
                // count as empty and sort first.
                Collections.sort(files, new Comparator<DocumentFile>() {
                    @Override
                    public int compare(DocumentFile o1, DocumentFile o2) {
                        if (o1.isDirectory() && o2.isFile()) {
                            return -1;
                        }
                        if (o1.isFile() && o2.isDirectory()) {
                            return 1;
                        }
                        String name1 = o1.getName() == null ? "" : o1.getName();
                        String name2 = o2.getName() == null ? "" : o2.getName();
                        return name1.compareTo(name2);
                    }
                });
                return files;
            }
        }).setCallback(new TaskCallback<List<DocumentFile>>() {
            @Override
            public void onComplete(List<DocumentFile> list) {
                // Drops results for a directory the user has already left, so a slow listing can't
                // overwrite a newer one.
                if (Objects.equals(directory.getUri(), getCurrentDirectory().getUri())) {
                    fileListLiveData.setValue(list);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (Objects.equals(directory.getUri(), getCurrentDirectory().getUri())) {
                    // A failed listing publishes an empty list so the fragment still leaves its
                    // loading state.
                    fileListLiveData.setValue(new ArrayList<DocumentFile>());
                }
            }
        });
        // Set after the task is scheduled; the callbacks compare against this field when they
        // finish, so only the most recently requested directory publishes.
        currentDirectory = directory;
    }
}
