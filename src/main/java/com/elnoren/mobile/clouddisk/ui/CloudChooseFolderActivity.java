package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;

import com.elnoren.mobile.clouddisk.bean.CloudParams;

import app.core.base.nav.ActivityNavigator;
import app.core.base.nav.FragmentHostActivity;
import cloud.belrafen.CloudFolderChooser;

/**
 * Chooses a folder of the user's cloud disk for CloudFolderChooser: the disk's root in CloudFragment, choosing a
 * folder (args "chooseFolder"), whose folders open; leaving the root cancels.
 */
public class CloudChooseFolderActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CloudParams params = new CloudParams();
        params.setFolderEnable(1);
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        args.putBoolean("chooseFolder", true);
        getIntent().putExtra(ActivityNavigator.EXTRA_FRAGMENT, CloudFragment.class.getName()).putExtra(ActivityNavigator.EXTRA_ARGS, args);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        CloudFolderChooser.cancel();
        super.onBackPressed();
    }
}
