package com.elnoren.router.clouddisk.services;

import java.util.List;

import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;

import android.arch.lifecycle.LiveData;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.clouddisk.bean.CloudParams;

/**
 * The cloud disk module's service, found through ARouter.
 */
public interface ICloudDiskService extends IProvider {
    void openCloudDisk(Context context, CloudParams params);

    /** Lets the user choose cloud disk files by the rules; the choice (CloudDiskFile1 items) is posted once. */
    LiveData<List<Object>> selectFiles(Context context, CloudSelectRules rules);
}
