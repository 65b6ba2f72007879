/*
 * Obtains READ_EXTERNAL_STORAGE and then shows the non-cancelable DrameMexFragment dialog. Without
 * the permission, onCreate first shows a ConfirmDialog explaining why, and its OK button starts
 * the request flow. handleStoragePermission is the single decision point, re-entered with
 * forceCallAppSettings true from onRequestPermissionsResult and onActivityResult. It chooses among
 * showing the fragment, a rationale snackbar, a snackbar leading to app settings, or a direct
 * request.
 */
package com.elnoren.mobile.dramemex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.dramemex.DrameMexFragment;
import app.core.base.ui.BaseActivity;
import app.core.base.ui.ConfirmDialog;
import app.core.base.ui.statusbar.StatusBarHelper;

@NBSInstrumented
public class DrameMexActivity extends BaseActivity {
    /**
     * The two request codes tell the runtime-permission reply apart from the return from the
     * settings screen.
     */
    public final static int REQUEST_CODE_PERMISSION = 0xff01;
    public static final int REQUEST_CODE_SETTINGS = 0xff02;
    public NBSTraceUnit _nbs_trace;

    private static void requestStoragePermission(DrameMexActivity activity, boolean forceCallAppSettings) {
        activity.handleStoragePermission(forceCallAppSettings);
    }

    private void handleStoragePermission(boolean forceCallAppSettings) {
        // Granted, so the migration dialog is shown as non-cancelable and cannot be dismissed by
        // back or an outside tap.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            DialogFragment fragment = new DrameMexFragment();
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), DrameMexFragment.class.getName());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar.make(getWindow().getDecorView(), R.string.data_migrate_request_permission_rationale_storage,
                    Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    ActivityCompat.requestPermissions(DrameMexActivity.this,
                            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                    NBSActionInstrumentation.onClickEventExit();
                }
            }).show();
        } else if (forceCallAppSettings) {
            Snackbar.make(getWindow().getDecorView(), R.string.data_migrate_request_permission_setting_storage,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.cxscan_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    openAppSettingsFrom(DrameMexActivity.this, REQUEST_CODE_SETTINGS);
                    NBSActionInstrumentation.onClickEventExit();
                }
            }).show();
        } else {
            // Reached only with forceCallAppSettings false, as from the ConfirmDialog, so the
            // first request goes straight to the system prompt.
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        }
    }

    private void openAppSettings(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI with this app's name makes the settings screen open this app's details
            // page.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openAppSettingsFrom(DrameMexActivity activity, int requestCode) {
        activity.openAppSettings(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, and whatever the user changed in settings, the permission is
        // checked again from the top.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            handleStoragePermission(true);
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(DrameMexActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DrameMexActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(DrameMexActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_migrate);

        StatusBarHelper.of(this).apply(false);

        // Checked here as well as in handleStoragePermission so that a granted permission skips
        // the explanatory dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            handleStoragePermission(false);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.data_migrate);
            dialog.setMessage(R.string.data_migrate_request_permission_rationale_storage);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passing false lets a first-time user get the system prompt directly instead
                    // of a settings snackbar.
                    requestStoragePermission(DrameMexActivity.this, false);
                }
            });
            dialog.show();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DrameMexActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DrameMexActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read, because handleStoragePermission re-checks the permission
        // itself; passing true sends a denial with no rationale due to the settings snackbar.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            handleStoragePermission(true);
        }
    }

    @Override
    public void onBackPressed() {
        // back press is ignored
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
