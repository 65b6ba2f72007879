/*
 * Lets the user pick files: it asks for read-external-storage permission, then hosts two browsing
 * fragments in a ViewFlipper and returns the chosen files' URIs. The selection lives in
 * FilesViewModel, which is built from the "options" extra. The activity observes that list to
 * refresh the toolbar's confirm count, and in single-selection mode it finishes as soon as one
 * file is picked. A back press first steps back inside whichever fragment is shown, and only then
 * closes the screen with RESULT_CANCELED. The system bars are transparent, and the toolbar is
 * padded by the window insets.
 */
package com.elnoren.files;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util.insets.InsetsBinder;
import app.util.insets.WindowInsetsSource;
import common.lib.browse.FileListFragment;
import files.browse.PathFileHubFragment;
import app.core.base.ui.BaseActivity;
import app.core.base.ui.ConfirmDialog;
import shared.core.toolkit.ui.support.BackInterceptor;
import app.core.base.ui.statusbar.StatusBarHelper;

import java.util.ArrayList;

@NBSInstrumented
public class FilesActivity extends BaseActivity implements WindowInsetsSource {

    /**
     * These request codes identify the system permission dialog and the app-settings screen; both
     * results re-enter requestStoragePermission(true).
     */
    public static final int REQUEST_READ_STORAGE = 0xFF10;
    public static final int REQUEST_APP_SETTINGS = 0XFF20;

    public FilesViewModel viewModel;

    public CToolbar toolbar;
    public TextView switchCategoryView;
    public ViewFlipper viewFlipper;

    /**
     * fileListFragment and secondFragment stay null until permission is granted, and the null
     * checks in onBackPressed, backHandler and showDisplayDialog depend on that.
     */
    public FileListFragment fileListFragment;
    public PathFileHubFragment secondFragment;

    /**
     * The empty override replaces BaseActivity's colouring, because setupStatusBar sets
     * transparent bars instead.
     */
    @Override
    public void setStatusBarColor() {

    }

    /**
     * Index of the ViewFlipper child chosen in the display dialog: 0 shows fileListFragment and 1
     * shows secondFragment. It starts at 0 to match the flipper's first child.
     */
    public int displayMode = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from app settings re-checks with afterSetting true, so a permission that is
        // still denied brings up the settings snackbar again instead of the system dialog.
        if (requestCode == REQUEST_APP_SETTINGS) {
            requestStoragePermission(true);
        }
    }

    @Override
    public void onBackPressed() {
        // No fragments exist before permission is granted, so back just cancels the picker.
        if (fileListFragment == null && secondFragment == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The shown fragment gets to step back through its own history first; the picker is
        // cancelled only when that fragment has nothing earlier.
        if (viewFlipper.getDisplayedChild() == 0) {
            if (fileListFragment.hasPrevious()) {
                fileListFragment.onBackPressed();
                // Stepping back may leave the fragment without history, so the icon must be
                // re-evaluated.
                updateBackIcon();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }

        } else if (viewFlipper.getDisplayedChild() == 1) {
            if (secondFragment.hasPrevious()) {
                secondFragment.onBackPressed();
                updateBackIcon();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registered with StatusBarHelper in onCreate. It reports true only while the visible fragment
     * has history, using the same null and child-index rules as onBackPressed.
     */
    public BackInterceptor backHandler = new BackInterceptor() {

        @Override
        public boolean shouldIntercept() {
            if (fileListFragment == null && secondFragment == null) {
                return false;
            }
            if (viewFlipper.getDisplayedChild() == 0) {
                return fileListFragment.hasPrevious();
            } else if (viewFlipper.getDisplayedChild() == 1) {
                return secondFragment.hasPrevious();
            }
            return false;
        }
    };

    /**
     * Shows an arrow when the visible fragment can go back and a close icon otherwise. It assumes
     * both fragments exist, which is true on both call paths.
     */
    public void updateBackIcon() {
        int index = viewFlipper.getDisplayedChild();
        boolean hasBack = false;
        if (index == 0) {
            hasBack = fileListFragment.hasPrevious();

        } else if (index == 1) {
            hasBack = secondFragment.hasPrevious();
        }
        toolbar.getLeftAction().setActionIcon(hasBack ? R.mipmap.cx_res_ic_navigation_arrow_back_24dp
                : R.mipmap.cx_res_ic_navigation_close_24dp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // bindViews must run before setupStatusBar and initContent, which both use the toolbar.
        // The view model must exist before initContent starts observing it.
        NBSTraceEngine.startTracing(FilesActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_files_activity_files);
        StatusBarHelper.of(this).addInterceptor(backHandler);
        SelectOptions options = getIntent().getParcelableExtra("options");
        // FilesViewModel has no no-arg constructor, so this factory passes in the Application and
        // the options extra. ViewModelProviders calls the factory only when no instance is stored
        // yet, so the options from the first launch stay in use.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                T t = (T) new FilesViewModel(FilesActivity.this.getApplication(), options);
                return t;
            }
        }).get(FilesViewModel.class);
        bindViews();
        setupStatusBar();
        initContent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initContent() {
        toolbar.getLeftAction().setActionIcon(R.mipmap.cx_res_ic_navigation_close_24dp);
        toolbar.setTitle(R.string.cx_files_fragment_file_list_title);

        observeFiles();

        // If permission is missing and no rationale is due (first run, or "don't ask again"), this
        // dialog explains first and its OK starts the request. Otherwise requestStoragePermission
        // decides directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ConfirmDialog confirm = new ConfirmDialog(this);
            confirm.setTitle("申请权限");
            confirm.setMessage(R.string.cx_files_request_permission_rationale_read_external_storage);
            confirm.setPositiveButton(android.R.string.ok, (v, w) -> requestStoragePermission(false));
            confirm.show();

        } else {
            requestStoragePermission(false);
        }
    }

    /**
     * Has four outcomes. Granted: attach both fragments. Rationale due: a snackbar whose OK
     * re-requests. Denied after a request or a settings visit (afterSetting): a snackbar leading
     * to app settings. Otherwise: ask the system directly.
     */
    private void requestStoragePermission(boolean afterSetting) {
        boolean shouldShowRequestPermissionRationale;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Each grant creates fresh instances and replaces whatever sits in the two containers.
            fileListFragment = FileListFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fileListFragment).commit();

            secondFragment = PathFileHubFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment1, secondFragment).commit();

        } else if (shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale
                (this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Denied once but not permanently: explain, and let OK show the system dialog again.
            // Its answer returns through onRequestPermissionsResult.
            Snackbar.make(getWindow().getDecorView(), R.string.cx_files_request_permission_rationale_read_external_storage,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            ActivityCompat.requestPermissions(FilesActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_READ_STORAGE);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    }).show();

        } else if (afterSetting) {
            // Denied with no rationale after a request means the system dialog will not appear
            // again, so only app settings can grant access. The return lands in onActivityResult.
            Snackbar.make(getWindow().getDecorView(), R.string.cx_files_request_permission_setting_read_external_storage,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.cx_files_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            startAppSettingsForResult(REQUEST_APP_SETTINGS);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    })
                    .show();

        } else {
            // First-time request with no rationale pending.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Either answer re-enters with afterSetting true: a grant builds the fragments, and a
        // denial shows the rationale or settings snackbar.
        if (requestCode == REQUEST_READ_STORAGE) {
            requestStoragePermission(true);
        }
    }

    private void bindViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        switchCategoryView = (TextView) findViewById(R.id.tv_switch_category);
        switchCategoryView.setOnClickListener(categoryClickListener);
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_fragments);
    }

    private void observeFiles() {
        // Fires once with the initial empty list posted by the view model, then after each add or
        // successful remove.
        viewModel.getFilesLiveData().observe(this, (files) -> {
            updateConfirmButton();
            // In single-selection mode the first pick ends the picker, which is why the confirm
            // button is hidden in that mode.
            if (viewModel.isSingleSelection() && files.size() == 1) {
                returnSelectedFiles();
            }
        });
    }

    /**
     * Packs the URIs of every currently selected file into a Result under the "result" extra and
     * finishes with RESULT_OK. The multi-select path reaches here only through the confirm action,
     * which cannot be clicked while the count is 0.
     */
    private void returnSelectedFiles() {
        Result result = new Result();
        ArrayList<Uri> uriList = new ArrayList<>();
        for (DocumentFile file : viewModel.getFilesLiveData().getValue()) {
            uriList.add(file.getUri());
        }
        result.setFileUriList(uriList);
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateConfirmButton() {
        TextView confirm = toolbar.getRightAction();
        // The list is non-null here because the observer runs only after the view model's initial
        // post has been delivered.
        int count = viewModel.getFilesLiveData().getValue().size();
        // For example, two selected files give "确定(2)" in blue and clickable; zero gives grey and
        // not clickable.
        confirm.setText("确定(" + count + ")");
        confirm.setTextColor(count > 0 ? 0xFF0099FF : 0xFF999999);
        confirm.setClickable(count > 0);
        toolbar.getRightAction().setVisibility(viewModel.isSingleSelection() ? View.GONE : View.VISIBLE);
    }

    /**
     * The layout-fullscreen and hide-navigation flags let content draw behind the transparent
     * bars; the light flags request dark bar icons.
     */
    private void setupStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // 让 window.getDecorView() 添加上 WindowInsets 的 padding
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        bindView(window.getDecorView());

        // The original top padding is captured once, so every insets update sets base + inset
        // rather than adding to a value that is already padded. For example, an 8px base with a
        // 72px inset gives 80 each time.
        int top = toolbar.getPaddingTop();
        getInsetsData().observe(this, (insets) -> {
            // fix 高度
            toolbar.setPadding(toolbar.getPaddingLeft(), top + insets.rect.top, toolbar.getPaddingRight(), toolbar.getPaddingBottom());

        });
    }

    /**
     * The left action acts as back (or close when there is no history); the right action confirms
     * the multi-selection.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = (toolbar, action) -> {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();

        } else if (action == toolbar.getRightAction()) {
            returnSelectedFiles();
        }
    };

    public View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.tv_switch_category) {
                showDisplayDialog();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void showDisplayDialog() {
        // The dialog is offered only after permission has created both fragments.
        if (fileListFragment != null && secondFragment != null) {
            DisplayByDialogFragment f = DisplayByDialogFragment
                    .newInstance(DisplayByDialogFragment.Params.create(displayMode));
            f.setListener(displayListener);
            f.show(getSupportFragmentManager(), DisplayByDialogFragment.class.getName());
        }
    }

    public DisplayByDialogFragment.OnPositionSelectedListener displayListener = new DisplayByDialogFragment.OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int position) {
            // The chosen position doubles as the ViewFlipper child index, and choosing the current
            // mode again does nothing.
            if (position != displayMode) {
                displayMode = position;
                viewFlipper.setDisplayedChild(position);
                updateBackIcon();
            }
        }
    };

    /**
     * Opens this app's system details page, whose return arrives in onActivityResult with the
     * given code. A failure to launch, such as no handling activity, is only printed.
     */
    private void startAppSettingsForResult(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, requestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the insets source to the given view; setupStatusBar calls this before observing
     * getInsetsData.
     */
    @Override
    public void bindView(@NonNull View contentView) {
        InsetsBinder.bindInsets(this, contentView);
    }

    @Nullable
    @Override
    public LiveData<WindowInsetsSource.InsetsHolder> getInsetsData() {
        return InsetsBinder.getLiveData(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    public NBSTraceUnit _nbs_trace;
    /**
     * These lifecycle overrides wrap each super call with NBS agent markers keyed by this class
     * name.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FilesActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FilesActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FilesActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FilesActivity.class.getName());
        super.onStop();
    }
}
