/*
 * Hosts a TMsgListLoader fragment for the user named by the puid and uid extras, and draws edge to
 * edge behind transparent system bars. Window insets are exposed through InsetsBinder. onCreate
 * finishes at once if both ids are empty; otherwise it puts the fragment on the back stack as the
 * root entry. That is why onBackPressed pops only while more than one entry exists, and otherwise
 * finishes the activity itself. The NBS calls wrap the lifecycle methods for tracing.
 */
package com.elnoren.study.mine;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.ui.BaseActivity;
import app.core.base.ui.statusbar.StatusBarHelper;
import app.base.util.StringUtils;
import app.base.user.mine.TMsgListLoader;
import app.util.insets.InsetsBinder;
import app.util.insets.WindowInsetsSource;

import java.util.Objects;

@NBSInstrumented
public class PersonalInfoActivity extends BaseActivity implements WindowInsetsSource {
    public NBSTraceUnit _nbs_trace;

    /**
     * Empty override; this activity styles its status bar through applyImmersiveStatusBar and
     * StatusBarHelper instead.
     */
    @Override
    public void setStatusBarColor() {

    }

    public TMsgListLoader fragment;

    public String puid;

    public String uid;

    /**
     * The transparent bar colours take effect only with FLAG_TRANSLUCENT_STATUS cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. The layout flags let content extend under the status
     * and navigation bars. bindView then passes the decor view to InsetsBinder so the insets are
     * tracked.
     */
    private void applyImmersiveStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        int flag = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(flag);
        bindView(window.getDecorView());
    }

    public static TMsgListLoader getFragment(PersonalInfoActivity activity) {
        return activity.fragment;
    }

    @Override
    public void onBackPressed() {
        // The root fragment counts as one entry, so popping happens only above it. Letting the
        // default handling pop the root would leave the container empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            boolean result = getSupportFragmentManager().popBackStackImmediate();
            if (result) {
                // Back at the root, the status bar is restored. On Android 9 and below, the root
                // fragment is also reloaded through a runnable posted to the weak handler.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    StatusBarHelper.of(this).apply(true);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        getWeakHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getFragment(PersonalInfoActivity.this).reload();
                            }
                        });
                    }
                }
                return;
            }

        }

        // The fragment's result code becomes the activity result. fragment stays null when
        // onCreate finished early.
        if (fragment != null) {
            setResult(fragment.getResultCode());
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PersonalInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        applyImmersiveStatusBar();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            puid = bundle.getString("puid");
            uid = bundle.getString("uid");
        }

        // When both ids are empty there is nothing to show. activityCreateEndIns is still called,
        // so the trace started above is closed on this early return.
        if (StringUtils.isEmpty(puid) && StringUtils.isEmpty(uid)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // The whole extras bundle goes to the fragment. Adding it to the back stack makes it the
        // single root entry that onBackPressed checks for.
        TMsgListLoader fragment = TMsgListLoader.newInstance(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(com.elnoren.files.R.id.fragment_container, fragment)
                .addToBackStack(TMsgListLoader.class.getName())
                .commit();
        this.fragment = fragment;
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // These are locals: the puid and uid fields keep their values from onCreate.
        String puid = null;
        String uid = null;
        if (intent.getExtras() != null) {
            puid = intent.getExtras().getString("puid");
            uid = intent.getExtras().getString("uid");
        }

        if (StringUtils.isEmpty(puid) && StringUtils.isEmpty(uid)) {
            finish();
            return;
        }

        // A new activity is started only when both the puid and the uid differ from the ones this
        // instance shows, without the flags that brought the intent back here.
        if (!Objects.equals(puid, this.puid) && !Objects.equals(uid, this.uid)) {
            // setFlags replaces every existing flag with FLAG_ACTIVITY_NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void bindView(@NonNull View view) {
        InsetsBinder.bindInsets(this, view);
    }

    @Nullable
    @Override
    public LiveData<WindowInsetsSource.InsetsHolder> getInsetsData() {
        return InsetsBinder.getLiveData(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonalInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonalInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonalInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonalInfoActivity.class.getName());
        super.onStop();
    }
}
