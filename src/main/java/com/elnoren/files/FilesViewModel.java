/*
 * Holds the picker's selected DocumentFiles and the SelectOptions they were chosen under, and
 * republishes one backing list through MediatorLiveData after each change. containsFile and
 * removeFile match files by URI; addFile does not check for duplicates.
 */
package com.elnoren.files;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilesViewModel extends AndroidViewModel {

    public SelectOptions options;
    /**
     * The same list instance is set on every change, so observers receive the mutated list itself.
     */
    public List<DocumentFile> files = new ArrayList<>();
    public MediatorLiveData<List<DocumentFile>> filesLiveData = new MediatorLiveData<>();

    public FilesViewModel(@NonNull Application application, @NonNull SelectOptions options) {
        super(application);
        this.options = options;
        // postValue is asynchronous, so getValue() stays null until the main thread delivers this
        // first value.
        this.filesLiveData.postValue(files);
    }

    public SelectOptions getOptions() {
        return options;
    }

    public LiveData<List<DocumentFile>> getFilesLiveData() {
        return filesLiveData;
    }

    /**
     * Only a max count of exactly 1 means single selection; any other value counts as
     * multi-select.
     */
    public boolean isSingleSelection() {
        return options.getMaxCount() == 1;
    }

    public void addFile(DocumentFile file) {
        files.add(file);
        filesLiveData.setValue(files);
    }

    public boolean containsFile(DocumentFile file) {
        boolean contains = false;
        for (DocumentFile f : files) {
            // A compareTo result of 0 means the two URIs are equal.
            if (f.getUri().compareTo(file.getUri()) == 0) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public void removeFile(DocumentFile file) {
        boolean status = false;
        for (Iterator<DocumentFile> iterator = files.iterator(); iterator.hasNext(); ) {
            DocumentFile f = iterator.next();
            if (f.getUri().compareTo(file.getUri()) == 0) {
                iterator.remove();
                status = true;
                break;
            }
        }
        // Observers are notified only if a match was removed, and at most the first match is
        // removed.
        if (status) {
            filesLiveData.setValue(files);
        }
    }
}
