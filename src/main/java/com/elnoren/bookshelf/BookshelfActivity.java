/*
 * Hosts the shelf screen: it inflates a container layout and, on first creation only, adds a
 * ShelfFragment built from the launch extras. Two static helpers start it with an optional title
 * extra, one from an Activity and one from any Context. The remaining lifecycle overrides wrap the
 * base calls with NBS instrumentation hooks.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.fanzhou.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.ui.BaseActivity;
import lib.core.shelf.ShelfFragment;

@NBSInstrumented
public class BookshelfActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * title may be null; it is still put as an extra, so the fragment receives the key with a null
     * value.
     */
    public static void startBookshelf(Activity activity, @Nullable String title) {
        Intent intent = new Intent(activity, BookshelfActivity.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void startBookshelfFromContext(Context context, @Nullable String title) {
        Intent intent = new Intent(context, BookshelfActivity.class);
        intent.putExtra("title", title);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the new screen in the
        // caller's task.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the trace covers layout inflation and the
        // fragment transaction.
        NBSTraceEngine.startTracing(BookshelfActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf);
        // All launch extras, including "title", are handed to the fragment unchanged. After
        // recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            ShelfFragment fragment = ShelfFragment.newInstance(getIntent().getExtras());
            // commit schedules the transaction rather than running it here, so the fragment is
            // attached after this call returns.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds no behaviour over the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookshelfActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookshelfActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookshelfActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookshelfActivity.class.getName());
        super.onStop();
    }
}
