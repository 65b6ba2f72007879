/*
 * Hosts one DownloadEditorFragment in rlContainer, reusing the activity_downloadcenter layout, and
 * hands it the launching intent's extras. Lifecycle overrides bracket their superclass calls with
 * NBS agent calls for timing, and the back key is offered to the fragment before the activity
 * closes.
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

import app.core.feature.download.editor.DownloadEditorFragment;
import app.core.base.ui.BaseActivity;

@NBSInstrumented
public class DownloadCenterEditorActivity extends BaseActivity {

    /**
     * Reused after recreation rather than replaced, so the fragment restored by the fragment
     * manager keeps its state, and onBackPressed forwards back presses to it.
     */
    public DownloadEditorFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(DownloadCenterEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DownloadCenterEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(DownloadCenterEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Shares the download center's layout, so the fragment goes into the same rlContainer id.
        setContentView(R.layout.activity_downloadcenter);
        if (savedInstanceState != null) {
            // The cast assumes the fragment in rlContainer is a DownloadEditorFragment, and any
            // other type there would throw ClassCastException.
            fragment = (DownloadEditorFragment) getSupportFragmentManager().findFragmentById(R.id.rlContainer);
        }
        if (fragment == null) {
            fragment = DownloadEditorFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rlContainer, fragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DownloadCenterEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DownloadCenterEditorActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns false when it did not handle back, and the activity then finishes.
        if (fragment != null && !fragment.onBackPressed()) {
            // super.onBackPressed is never called, so the default back handling does not run and
            // finish() is the only way back closes this screen; with a null fragment, back would
            // do nothing.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
