/*
 * Trampoline activity: on creation it copies any launch extras onto an intent for
 * BookshelfActivity, starts that activity and finishes itself. The other lifecycle overrides only
 * bracket the base calls with NBS instrumentation hooks.
 */
package com.elnoren.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.ui.BaseActivity;

/**
 * 实际会直接进入BookshelfActivity
 */
@NBSInstrumented
public class BookShelf extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after finish, so the trace covers the
        // whole redirect.
        NBSTraceEngine.startTracing(BookShelf.class.getName());
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BookshelfActivity.class);
        // getExtras returns null when the launching intent carried none, so extras are copied only
        // if present.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing right after startActivity takes this screen off the back stack, so Back from
        // the shelf does not return here.
        finish();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds no behaviour over the base class.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookShelf.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookShelf.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookShelf.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookShelf.class.getName());
        super.onStop();
    }
}
