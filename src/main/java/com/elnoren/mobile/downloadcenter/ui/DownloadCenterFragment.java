package com.elnoren.mobile.downloadcenter.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

/**
 * The download center's list; no downloads are kept yet, so it shows its empty state.
 */
public class DownloadCenterFragment extends Fragment {
    public static DownloadCenterFragment newInstance(Bundle args) {
        DownloadCenterFragment fragment = new DownloadCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_center, container, false);
    }
}
