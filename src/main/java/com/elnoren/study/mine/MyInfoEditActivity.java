/*
 * Hosts MyInfoEditFragment in the shared fragment container layout, surrounding each lifecycle
 * callback with tracing agent calls that record where its work begins and ends.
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
import app.mine.MyInfoEditFragment;

/**
 * 包名: com.elnoren.study.mine
 */

@NBSInstrumented
public class MyInfoEditActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void setStatusBarColor() {
        // Skips the base class status bar styling
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Starting the trace before super.onCreate puts the base class setup inside the measured
        // span.
        NBSTraceEngine.startTracing(MyInfoEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // A new fragment is created on every onCreate, so after a restore from saved state the
        // fragment manager's restored copy is replaced by this instance.
        MyInfoEditFragment fragment = MyInfoEditFragment.newInstance();
        // The container ID is taken from another module's R class. The layout must contain that
        // view, or the replace fails when the transaction executes.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.elnoren.files.R.id.fragment_container, fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No key handling of its own; the base class decides.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyInfoEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyInfoEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the state monitor before super.onStart, then records the end mark
        // after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(
                MyInfoEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop before super.onStop and adds no end mark afterwards.
        NBSApplicationStateMonitor.getInstance().activityStopped(
                MyInfoEditActivity.class.getName());
        super.onStop();
    }
}
