/*
 * Shows the home recommend list as a standalone screen. onCreate inflates the layout, binds the
 * toolbar and then places a MainPageMicroReadFragment built with Params(0) into fl_container. The
 * toolbar's left action goes back through onBackPressed. The lifecycle overrides wrap their super
 * calls in NBS tracing calls, with the begin call before super and the end call after it.
 */
package com.elnoren.mobile.study.home.mainpage2.microread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.ui.BaseActivity;

@NBSInstrumented
public class MicroReadActivity extends BaseActivity implements CToolbar.OnActionClickListener {

    public NBSTraceUnit _nbs_trace;
    public CToolbar toolbar;

    /**
     * Reads the toolbar field, so it can only run after initToolbar has assigned it.
     */
    private void setupFragment() {
        toolbar.setTitle(R.string.string_home_recommend);
        // After a recreation the restored fragment is kept; commitAllowingStateLoss does not throw
        // if state was already saved.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            MainPageMicroReadFragment microReadFragment = MainPageMicroReadFragment.newInstance(new MainPageMicroReadFragment.Params(0));
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, microReadFragment).commitAllowingStateLoss();
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(this);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        // Only the left action is handled; any other action is ignored.
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole creation, including layout inflation
        // and fragment setup, falls between startTracing and activityCreateEndIns.
        NBSTraceEngine.startTracing(MicroReadActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_micro_read);
        // initToolbar must come before setupFragment, which would otherwise call setTitle on a
        // null toolbar.
        initToolbar();
        setupFragment();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MicroReadActivity.class);
        // Starting an activity from a non-Activity context, such as an application or service
        // context, needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart, resume and start report a begin and an end around their super call, while
        // onStop reports only before its super call.
        NBSAppInstrumentation.activityRestartBeginIns(MicroReadActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MicroReadActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MicroReadActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MicroReadActivity.class.getName());
        super.onStop();
    }
}
