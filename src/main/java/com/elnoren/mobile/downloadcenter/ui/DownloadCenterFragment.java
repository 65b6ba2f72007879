/*
 * Lists the files in the app's external video folder, sorted, and shows each file's name with a
 * delete action. onCreateView refills the shared downloads list from the folder, and an
 * ArrayAdapter backed by that list draws the rows. A successful delete removes the file from disk
 * and then from the adapter.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.file.AppDirectories;

/**
 * The download center's list: what the app has downloaded, the files of its video folder (where a course video is
 * played from, and the older versions' downloads are moved to); a row swiped left offers to delete its download.
 */
public class DownloadCenterFragment extends Fragment {
    /**
     * Both fields are public. downloads is the same list the adapter shows, so changing it
     * directly skips the adapter's change notification.
     */
    public ListView listView;
    public List<File> downloads = new ArrayList<>();

    /**
     * Stores the given args as the fragment's arguments so that they survive when the fragment is
     * recreated.
     */
    public static DownloadCenterFragment newInstance(Bundle args) {
        DownloadCenterFragment fragment = new DownloadCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The app's downloaded files, by name. */
    public static List<File> listDownloads(Context context) {
        // File.listFiles returns null when the folder does not exist or cannot be read. That case
        // becomes an empty list below.
        File[] files = AppDirectories.externalFilesSubdirectory(context, AppDirectories.VIDEO_FOLDER).getDirectory().listFiles();
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // File ordering compares full paths. Every file here lies in one folder, so the result is
        // ordered by file name.
        Collections.sort(list);
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_center, container, false);
        listView = view.findViewById(R.id.lv_downloads);
        listView.setEmptyView(view.findViewById(R.id.tv_download_empty));
        // The list is cleared before it is refilled, because a recreated view would otherwise show
        // every file twice.
        downloads.clear();
        downloads.addAll(listDownloads(getContext()));
        listView.setAdapter(new ArrayAdapter<File>(getContext(), R.layout.item_download, downloads) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one. The name and delete handler
                // below are set again each time, so a reused row never keeps the previous file.
                row = row != null ? row : inflater.inflate(R.layout.item_download, parent, false);
                File file = getItem(position);
                ((TextView) row.findViewById(R.id.tv_download_name)).setText(file.getName());
                row.findViewById(R.id.tv_download_delete).setOnClickListener(v -> {
                    // The row is removed only when the file is really gone. If delete returns
                    // false, the row stays so the list still matches the folder.
                    if (file.delete()) {
                        // ArrayAdapter.remove takes the file out of the backing downloads list and
                        // refreshes the ListView.
                        remove(file);
                    }
                });
                return row;
            }
        });
        return view;
    }
}
