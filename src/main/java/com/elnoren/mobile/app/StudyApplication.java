package com.elnoren.mobile.app;

import android.app.Application;

import app.core.common.base.AppContext;

public class StudyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
