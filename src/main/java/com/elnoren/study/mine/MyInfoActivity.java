/*
 * Hosts MyInfoFragment in the shared fragment container layout. Each lifecycle callback is wrapped
 * in tracing agent calls that mark the start and end of its work.
 */
package com.elnoren.study.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.ui.BaseActivity;
import app.mine.MyInfoFragment;

/**
 * 包名: com.elnoren.study.mine
 */

@NBSInstrumented
public class MyInfoActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void setStatusBarColor() {
        // Skips the base class status bar styling
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the base setup falls inside the measured
        // span.
        NBSTraceEngine.startTracing(MyInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // This runs on every creation, including a restore from saved state, so any restored
        // fragment is replaced by a fresh instance.
        MyInfoFragment fragment = MyInfoFragment.newInstance();
        // The container ID comes from another module's R class. That view must exist in
        // activity_fragment, or the transaction fails when it executes.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.elnoren.files.R.id.fragment_container, fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key event to the base handling unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The started event is reported before super.onStart, and the end mark comes after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(
                MyInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before super.onStop, and no end mark follows.
        NBSApplicationStateMonitor.getInstance().activityStopped(
                MyInfoActivity.class.getName());
        super.onStop();
    }

}
