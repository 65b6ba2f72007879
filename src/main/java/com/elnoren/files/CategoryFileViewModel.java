/*
 * Holds per-category file lists and the selection rules for one Category, reading its limits from
 * a shared FilesViewModel. The constructor builds an ExtensionFilter from the options' accepted
 * and excluded extensions, and matchesFilter delegates to it. getListForCategory maps the
 * category's resource id to one of six LiveData lists. validateFile checks a file against the
 * count and size limits in a fixed order before it may be selected.
 */
package com.elnoren.files;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;

import com.elnoren.android.util.StorageUnit;

import files.browse.FlaggedName;
import lib.core.files.filter.ExtensionFilter;

import java.util.List;

public class CategoryFileViewModel extends AndroidViewModel {

    public Category category;

    public FilesViewModel filesViewModel;

    public MediatorLiveData<List<DocumentFile>> images = new MediatorLiveData<>();

    public MediatorLiveData<List<DocumentFile>> videos = new MediatorLiveData<>();

    public MediatorLiveData<List<DocumentFile>> audios = new MediatorLiveData<>();

    public MediatorLiveData<List<DocumentFile>> documents = new MediatorLiveData<>();

    public MediatorLiveData<List<DocumentFile>> apks = new MediatorLiveData<>();

    public MediatorLiveData<List<DocumentFile>> zips = new MediatorLiveData<>();

    public ExtensionFilter filter;

    public CategoryFileViewModel(@NonNull Application application, @NonNull Category category, @NonNull FilesViewModel filesViewModel) {
        super(application);

        this.category = category;
        this.filesViewModel = filesViewModel;
        this.filter = new ExtensionFilter(filesViewModel.getOptions().getAcceptFileExtensions(), filesViewModel.getOptions().getExcludeFileExtensions());
    }

    /**
     * Compares the number of files already held in the shared files LiveData with the option's
     * maximum. With a maximum of 3 and 3 files held, no more may be added.
     */
    private boolean isCountLimitReached() {
        return filesViewModel.getFilesLiveData().getValue().size() >= filesViewModel.getOptions().getMaxCount();
    }

    public MediatorLiveData<List<DocumentFile>> getApks() {
        return apks;
    }

    public MediatorLiveData<List<DocumentFile>> getAudios() {
        return audios;
    }

    public Category getCategory() {
        return category;
    }

    public MediatorLiveData<List<DocumentFile>> getDocuments() {
        return documents;
    }

    /**
     * Matches the category's resource id against the six Category constants. Any other id throws a
     * RuntimeException whose message includes the category's string resource.
     */
    public MediatorLiveData<List<DocumentFile>> getListForCategory() {
        if (category.category == Category.IMAGE.category) {
            return getImages();
        } else if (category.category == Category.VIDEO.category) {
            return getVideos();
        } else if (category.category == Category.AUDIO.category) {
            return getAudios();
        } else if (category.category == Category.DOCUMENT.category) {
            return getDocuments();
        } else if (category.category == Category.APK.category) {
            return getApks();
        } else if (category.category == Category.ZIP.category) {
            return getZips();
        } else {
            throw new RuntimeException("不支持的文件类型：" + getApplication().getString(category.category));
        }
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    public MediatorLiveData<List<DocumentFile>> getImages() {
        return images;
    }

    public MediatorLiveData<List<DocumentFile>> getVideos() {
        return videos;
    }

    public MediatorLiveData<List<DocumentFile>> getZips() {
        return zips;
    }

    /**
     * Only a maximum count of exactly 1 means single selection. Any other value, including larger
     * limits, counts as multi-selection.
     */
    public boolean isSingleSelection() {
        return filesViewModel.getOptions().getMaxCount() == 1;
    }

    /**
     * Fails only when the size is strictly less than the minimum, so a file equal to the minimum
     * is accepted.
     */
    private boolean isBelowMinSize(DocumentFile file) {
        return file.length() < filesViewModel.getOptions().getMinFileSize();
    }

    /**
     * A max size of zero or below disables the upper bound. Otherwise the bound is exclusive: a 12
     * MB file against a 10 MB limit is rejected, while a file of exactly the limit passes.
     */
    private boolean isAboveMaxSize(DocumentFile file) {
        return filesViewModel.getOptions().getMaxFileSize() > 0 && file.length() > filesViewModel.getOptions().getMaxFileSize();
    }

    /**
     * Checks run in the order count, minimum size, maximum size, and the first failure returns a
     * false flag with a localized message. Sizes in the messages are converted from bytes to
     * megabytes with an MB suffix. Passing every check yields a true flag and no message.
     */
    public FlaggedName validateFile(DocumentFile file) {
        if (isCountLimitReached()) {
            return new FlaggedName(false, getApplication().getString(R.string.cx_files_select_exceeds_count_limit, filesViewModel.getOptions().getMaxCount()));
        }
        if (isBelowMinSize(file)) {
            return new FlaggedName(false, getApplication().getString(R.string.cx_files_file_size_below_lower_limit, StorageUnit.BYTES.toMegabytes(filesViewModel.getOptions().getMinFileSize()) + "MB"));
        }
        if (isAboveMaxSize(file)) {
            return new FlaggedName(false, getApplication().getString(R.string.cx_files_file_size_exceeds_upper_limit, StorageUnit.BYTES.toMegabytes(filesViewModel.getOptions().getMaxFileSize()) + "MB"));
        }
        return new FlaggedName(true, null);
    }

    public boolean matchesFilter(DocumentFile file) {
        return filter.accept(file);
    }
}
