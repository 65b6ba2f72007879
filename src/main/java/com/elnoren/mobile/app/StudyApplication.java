package com.elnoren.mobile.app;

import android.app.Application;

import app.core.common.base.AppContext;
import app.fileopen.FileIntentFactory;
import app.viewmodel.ViewModelHost;
import files.browse.FilesDirectoryProvider;
import lib.main.app.config.StorageOwner;

public class StudyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // The registry that ViewModels.get reads: files.browse.FileAdapter opens files through this resolver.
        new ViewModelHost(this) {
            @Override
            public void setup() {
                getViewModelProvider().get(FilesDirectoryProvider.class).getItemCount(new FileIntentFactory(getApplication()));
                getViewModelProvider().get(StorageOwner.class);
            }
        }.setup();
    }
}
