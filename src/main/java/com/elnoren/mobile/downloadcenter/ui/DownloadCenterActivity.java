/*
 * Hosts one DownloadCenterFragment in the rlContainer view of activity_downloadcenter, built from
 * the launching intent's extras, and reports lifecycle steps to the NBS agent. Each lifecycle
 * override brackets its superclass call with agent calls so the agent can time that step, while
 * onKeyDown only delegates.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.ui.BaseActivity;

@NBSInstrumented
public class DownloadCenterActivity extends BaseActivity {

    /**
     * Set only in onCreate, either to the fragment restored into rlContainer or to a newly created
     * one.
     */
    public DownloadCenterFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(DownloadCenterActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DownloadCenterActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and activityCreateEndIns closes it at the end, so
        // the measured span covers layout inflation and fragment setup.
        NBSTraceEngine.startTracing(DownloadCenterActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadcenter);
        // replace puts a new fragment in rlContainer on first creation; after recreation the
        // restored one is kept.
        if (savedInstanceState != null) {
            fragment = (DownloadCenterFragment) getSupportFragmentManager().findFragmentById(R.id.rlContainer);
        }
        // Also true when state was restored but the container held no fragment, so a fresh one is
        // added in that case too.
        if (fragment == null) {
            // getExtras() is null when the intent carries no extras, and that null is what
            // newInstance then receives.
            fragment = DownloadCenterFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rlContainer, fragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DownloadCenterActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DownloadCenterActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
