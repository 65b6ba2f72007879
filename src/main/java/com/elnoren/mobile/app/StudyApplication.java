package com.elnoren.mobile.app;

import android.app.Application;

import app.core.common.base.AppContext;
import app.core.feature.chat.TranscodeViewModel;
import app.fileopen.FileIntentFactory;
import app.viewmodel.ViewModelHost;
import files.browse.FilesDirectoryProvider;

public class StudyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // The registry that ViewModels.get reads: files.browse.FileAdapter opens files through this resolver.
        new ViewModelHost(this) {
            @Override
            public void setup() {
                getViewModelProvider().get(TranscodeViewModel.class);
                getViewModelProvider().get(FilesDirectoryProvider.class).getItemCount(new FileIntentFactory(getApplication()));
            }
        }.setup();
    }
}
