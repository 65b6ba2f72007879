/*
 * Entry points that other modules reach through the router interface to open the cloud disk
 * screen. Both methods put their parameters in an argument bundle and start CloudFragment from the
 * caller's context, which must be an Activity for the cast to hold. selectFiles first installs a
 * fresh LiveData in CloudFragment's static field, so a later call replaces a pending one.
 */
package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.elnoren.router.clouddisk.services.ICloudDiskService;

import java.util.List;

import app.core.base.nav.ActivityNavigator;

/**
 * The cloud disk module's service, which ARouter hands out: both jobs open CloudFragment in the fragment host.
 */
@Route(path = "/clouddisk/service")
public class CloudDiskService implements ICloudDiskService {
    /**
     * Nothing needs setting up when the router creates this service.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void openCloudDisk(Context context, CloudParams params) {
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        ActivityNavigator.open((Activity) context, CloudFragment.class, args);
    }

    @Override
    public LiveData<List<Object>> selectFiles(Context context, CloudSelectRules rules) {
        // This is set before the screen opens so the fragment has somewhere to post; postChoice
        // clears it again after posting.
        CloudFragment.selection = new MutableLiveData<>();
        Bundle args = new Bundle();
        args.putSerializable("rules", rules);
        ActivityNavigator.open((Activity) context, CloudFragment.class, args);
        return CloudFragment.selection;
    }
}
