/*
 * Scans device media and files once per activity and publishes the results as LiveData lists plus
 * a shared Counts object. getInstance caches one CategoryFiles per activity in a static map, and
 * removes it and detaches its observers when that activity is destroyed. The constructor seeds an
 * empty Counts and calls loadMedia, which starts four queries; each query result posts its list
 * and updates its own fields of Counts. A CountDownLatch of four blocks a new scan until every
 * query has delivered once. The observe helper records each forever-observer so the next scan or
 * destruction can detach it.
 */
package com.elnoren.files;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.elnoren.android.provider.columns.AudioColumns;
import com.elnoren.android.provider.columns.FileColumns;
import com.elnoren.android.provider.columns.ImageColumns;
import com.elnoren.android.provider.columns.MediaColumns;
import com.elnoren.android.provider.columns.VideoColumns;

import app.file.ExtensionGroups;
import app.file.FileUtils;
import app.common.core.util.MediaQueries;
import media.filter.CompositeFilter;
import media.filter.NameFilter;
import media.filter.SizeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CategoryFiles {

    /**
     * Keyed by the owning activity. Entries are added only in getInstance and removed only on that
     * owner's ON_DESTROY.
     */
    public static final HashMap<LifecycleOwner, CategoryFiles> instances = new HashMap<>();

    public static CategoryFiles getInstance(FragmentActivity activity) {
        CategoryFiles instance = instances.get(activity);
        if (instance == null) {
            // Double-checked lookup: the map is read again inside the class lock, so two callers
            // racing on the same activity create only one instance.
            synchronized (CategoryFiles.class) {
                instance = instances.get(activity);
                if (instance == null) {
                    instance = new CategoryFiles(activity);
                    instances.put(activity, instance);
                    // Ties cleanup to the activity's lifecycle. On destroy, the cached instance
                    // leaves the map and its query observers are detached so they stop posting.
                    activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                CategoryFiles removed = (CategoryFiles) getInstances().remove(activity);
                                if (removed != null) {
                                    removed.removeObservers();
                                }
                            }
                        }
                    });
                }
            }
        }
        return instance;
    }

    public static HashMap getInstances() {
        return instances;
    }

    public Context context;

    public MediatorLiveData<ArrayList<ImageColumns>> images = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<VideoColumns>> videos = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<AudioColumns>> audios = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<FileColumns>> documents = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<FileColumns>> apks = new MediatorLiveData<>();

    public MediatorLiveData<ArrayList<FileColumns>> zips = new MediatorLiveData<>();

    public MediatorLiveData<Counts> counts = new MediatorLiveData<>();

    /**
     * Counts down once per query emission. A non-zero count means the current scan has not yet
     * heard from all four queries.
     */
    public CountDownLatch latch;

    /**
     * Undo actions for every forever-observer registered through observe; removeObservers runs
     * them and then clears the list.
     */
    private final List<Runnable> removals = new ArrayList<>();

    /**
     * The observer is registered without an owner, so the matching removal is recorded here;
     * without it the observer would stay attached to the query LiveData.
     */
    private <T> void observe(LiveData<T> data, Observer<T> observer) {
        data.observeForever(observer);
        removals.add(() -> data.removeObserver(observer));
    }

    private void removeObservers() {
        for (Runnable removal : removals) {
            removal.run();
        }
        removals.clear();
    }

    public CategoryFiles(Context context) {
        // Keeps only the application context, so the cached instance does not hold onto the
        // activity through its context.
        this.context = context.getApplicationContext();
        // Starts from a Counts with every field at zero. Each query callback reads this object,
        // fills its own fields and posts it again.
        counts.postValue(new Counts());
        this.loadMedia();
    }

    public LiveData<ArrayList<AudioColumns>> getAudios() {
        return audios;
    }

    public LiveData<Counts> getCounts() {
        return counts;
    }

    public LiveData<ArrayList<FileColumns>> getDocuments() {
        return documents;
    }

    public LiveData<ArrayList<FileColumns>> getApks() {
        return apks;
    }

    public LiveData<ArrayList<ImageColumns>> getImages() {
        return images;
    }

    public LiveData<ArrayList<VideoColumns>> getVideos() {
        return videos;
    }

    public LiveData<ArrayList<FileColumns>> getZips() {
        return zips;
    }

    public void loadMedia() {
        // Refuses to start while the previous scan is incomplete. For example, after images and
        // videos have emitted the count is 2, and the call returns.
        if (latch != null && latch.getCount() > 0) {
            // still running
            return;
        }

        // Detaches the previous scan's observers before the new queries are registered, so old
        // LiveData sources cannot post into these lists.
        removeObservers();
        // One count for each of the four queries: images, videos, audios and files.
        CountDownLatch latch = new CountDownLatch(4);
        this.latch = latch;

        // scan images
        LiveData<ArrayList<ImageColumns>> imagesLiveData = MediaQueries.queryImages(context, MediaColumns.SIMPLE_PROJECTION, null, new SizeFilter(1L, -1L));
        // observeForever has no owner, so these observers are removed on the next scan or when
        // the owner is destroyed. Later emissions count down only this scan's latch.
        observe(imagesLiveData, list -> {
            latch.countDown();
            images.postValue(list);
            Counts counts = this.counts.getValue();
            counts.imageCount = list.size();
            this.counts.postValue(counts);
        });

        // scan video
        LiveData<ArrayList<VideoColumns>> videosLiveData = MediaQueries.queryVideos(context, VideoColumns.SIMPLE_PROJECTION, null, new SizeFilter(1L, -1L));
        observe(videosLiveData, list -> {
            latch.countDown();
            videos.postValue(list);
            Counts counts = this.counts.getValue();
            counts.videoCount = list.size();
            this.counts.postValue(counts);
        });

        // scan audio
        LiveData<ArrayList<AudioColumns>> audiosLiveData = MediaQueries.queryAudios(context, AudioColumns.SIMPLE_PROJECTION, null, new SizeFilter(1L, -1L));
        observe(audiosLiveData, list -> {
            latch.countDown();
            audios.postValue(list);
            Counts counts = this.counts.getValue();
            counts.audioCount = list.size();
            this.counts.postValue(counts);
        });

        // scan files
        List<String> allExtensions = new ArrayList<>();
        Collections.addAll(allExtensions, ExtensionGroups.DOCUMENT_EXTENSIONS);
        Collections.addAll(allExtensions, ExtensionGroups.APK_EXTENSIONS);
        Collections.addAll(allExtensions, ExtensionGroups.ZIP_EXTENSIONS);
        String[] extensions = new String[allExtensions.size()];
        allExtensions.toArray(extensions);

        LiveData<ArrayList<FileColumns>> filesLiveData = MediaQueries.queryFiles(context, MediaColumns.SIMPLE_PROJECTION, null, new CompositeFilter(new NameFilter(extensions, null), new SizeFilter(1L, -1L)));
        observe(filesLiveData, list -> {
            // Classification runs on a new thread for each emission. postValue is required for
            // every update below because these calls happen off the main thread.
            new Thread(() -> {
                latch.countDown();

                // move the list processing to background thread
                ArrayList<FileColumns> documentsList = new ArrayList<>();
                ArrayList<FileColumns> apksList = new ArrayList<>();
                ArrayList<FileColumns> zipsList = new ArrayList<>();

                // Each file goes to the first matching group, checked as document, then apk, then
                // zip. A file whose extension matches none of them is dropped.
                for (FileColumns columns : list) {
                    String extension = FileUtils.extractExtension(columns.getDisplay_name());
                    if (ExtensionGroups.isDocument(extension)) {
                        // classify into documents
                        documentsList.add(columns);
                    } else if (ExtensionGroups.isApk(extension)) {
                        // classify into apks
                        apksList.add(columns);
                    } else if (ExtensionGroups.isZip(extension)) {
                        // classify into zips
                        zipsList.add(columns);
                    }
                }

                documents.postValue(documentsList);
                apks.postValue(apksList);
                zips.postValue(zipsList);

                // Updates only the three file-based counts on the shared object, leaving the media
                // counts set by the other callbacks in place.
                Counts counts = this.counts.getValue();
                counts.documentCount = documentsList.size();
                counts.apkCount = apksList.size();
                counts.zipCount = zipsList.size();
                this.counts.postValue(counts);
            }).start();
        });
    }

    /**
     * Non-static inner class holding one total per category, all starting at zero. The same
     * instance is mutated and reposted by every query callback.
     */
    public class Counts {
        public int imageCount;

        public int videoCount;

        public int audioCount;

        public int documentCount;

        public int apkCount;

        public int zipCount;
    }
}
