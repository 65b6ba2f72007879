/*
 * Exposes the fixed list of six categories as LiveData and refreshes their counts from a
 * CategoryFiles.Counts snapshot. The list and the Category constants it holds are static, so count
 * updates are visible to every instance.
 */
package com.elnoren.files;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class CategoryViewModel extends AndroidViewModel {
    /**
     * Filled once by the static initializer in the order image, video, audio, document, apk, zip.
     */
    public static final ArrayList<Category> categories = new ArrayList<>();

    public MediatorLiveData<ArrayList<Category>> categoryList = new MediatorLiveData<>();

    public FilesViewModel filesViewModel;

    public CategoryViewModel(@NonNull Application application, @NonNull FilesViewModel filesViewModel) {
        super(application);

        this.filesViewModel = filesViewModel;
        this.categoryList.postValue(categories);
    }

    public LiveData<ArrayList<Category>> getCategoryList() {
        return categoryList;
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    /**
     * Copies each total onto its Category constant, then reposts the same list object so observers
     * redraw with the new counts.
     */
    public void updateCounts(CategoryFiles.Counts counts) {
        Category.IMAGE.count = counts.imageCount;
        Category.VIDEO.count = counts.videoCount;
        Category.AUDIO.count = counts.audioCount;
        Category.DOCUMENT.count = counts.documentCount;
        Category.APK.count = counts.apkCount;
        Category.ZIP.count = counts.zipCount;

        categoryList.postValue(categories);
    }

    static {
        categories.add(Category.IMAGE);
        categories.add(Category.VIDEO);
        categories.add(Category.AUDIO);
        categories.add(Category.DOCUMENT);
        categories.add(Category.APK);
        categories.add(Category.ZIP);
    }
}
