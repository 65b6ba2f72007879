package com.elnoren.mobile.app;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.chat.ChatServices;

import java.lang.reflect.Method;

import app.core.common.base.AppContext;
import app.core.feature.chat.TranscodeViewModel;
import app.useragent.UserAgent;
import app.fileopen.FileIntentFactory;
import app.media.upload.ChatManager;
import app.viewmodel.ViewModelHost;
import e.g.v.l2.antiaddiction.AntiAddictionManager;
import e.g.v.l2.antiaddiction.AppProfile;
import files.browse.FilesDirectoryProvider;
import lib.main.app.config.StorageOwner;

public class StudyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        AppProfile.init(this);
        UserAgent.initUserAgent(this);
        AntiAddictionManager.getInstance().registerLifecycle();
        ChatServices.register(this);
        ChatManager.getInstance(this).followAccount();
        // ARouter finds its route tables by scanning dex files or through its Gradle plugin, neither of which is
        // here: the tables that arouter-compiler writes (CloudDiskService) are registered as that plugin does.
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$app");
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$app");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
        // The registry that ViewModels.get reads: files.browse.FileAdapter opens files through this resolver.
        new ViewModelHost(this) {
            @Override
            public void setup() {
                getViewModelProvider().get(TranscodeViewModel.class);
                getViewModelProvider().get(FilesDirectoryProvider.class).getItemCount(new FileIntentFactory(getApplication()));
                getViewModelProvider().get(StorageOwner.class);
            }
        }.setup();
    }
}
