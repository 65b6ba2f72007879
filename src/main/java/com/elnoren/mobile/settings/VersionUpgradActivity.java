/*
 * Shows the about screen: the current and latest version numbers, the download address with its QR
 * image, and rows that open privacy-policy, feedback, logout and user-protocol pages in the in-app
 * web viewer. onCreate reads two flags, betaVersion and showRealVersion, from the args bundle, and
 * initViews uses them to choose which rows are visible, which labels and download address apply,
 * and which version lookups run. Version numbers arrive as LiveData from
 * SettingViewModel.checkVersion, observed with this activity's lifecycle. A VersionChecker drives
 * the waiting overlay and is paused and resumed with the activity. In beta mode, tapping the
 * real-version row relaunches this activity in real-version mode.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.document.Global;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.AppConfig;
import app.util.activity.ActivityHelper;
import app.base.util.StringUtils;
import app.common.util.SwipeGestureListener;
import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import app.config.ApiUrls;
import app.core.mobile.share.SourceShareHelper;
import app.core.mobile.upgrade.checker.VersionChecker;

@NBSInstrumented
public class VersionUpgradActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Addresses opened by the matching rows in onClick, each through openWebPage.
     */
    public final static String FEEDBACK_URL = "https://apps.example/app/feedback/feedbackFill";
    public final static String USER_PROTOCOL_URL = "http://homewh.example/agree/agreement?appId=YOUR_APP_ID&type=2";
    public final static String PRIVACY_POLICY_URL = "http://homewh.example/agree/agreement?appId=YOUR_APP_ID&type=1";
    public final static String LOGOUT_URL = "https://passport.example/logoutAccount/applyLogout";
    public CToolbar toolbar;
    public View upgradeRow;
    public View privacyPolicyRow, suggestRow, logoutRow, userProtocolRow;
    public TextView curVersionView;
    public TextView latestVersionView;
    public View waitingView;
    public Button helpButton;
    public View curVersionRow;
    public TextView realVersionView;
    public View realVersionRow;
    public View pcRow;
    public TextView pcView;
    public TextView curVersionLabel;
    public boolean betaVersion;//是否位beta版本
    /**
     * Read from the args key isbetaAppShowRealVersion; when true the screen hides the upgrade,
     * share and link rows and shows only version data.
     */
    public boolean showRealVersion;
    /**
     * Package looked up for the real version in beta mode, and in real-version mode when no
     * version was passed; the latest-version lookup uses the build's application id instead.
     */
    public String packageName = "com.elnoren.mobile";
    public Context context;
    public GestureDetector gestureDetector;
    /**
     * The left action goes back through onBackPressed; the right action shares the app.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                shareApp();
            }
        }
    };

    /**
     * Builds a share payload of source type 24 whose address and app type follow betaVersion (beta
     * address with type 0, otherwise the regular address with type 1), then hands it to the share
     * helper.
     */
    private void shareApp() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(24);
        AppDownLoadObj appDownLoadObj = new AppDownLoadObj();
        appDownLoadObj.setAppTitle(getString(R.string.share_app_title));
        appDownLoadObj.setDownloadUrl("");
        if (betaVersion) {
            appDownLoadObj.setDownloadUrl(ApiUrls.getBetaDownloadUrl());
            appDownLoadObj.setAppType(0);
        } else {
            appDownLoadObj.setDownloadUrl(ApiUrls.getDownloadUrl());
            appDownLoadObj.setAppType(1);//普通下载地址分享
        }
        appDownLoadObj.setDescription(getString(R.string.share_app_content));
        sourceData.setAppDownLoadObj(appDownLoadObj);
        SourceShareHelper.share(context, sourceData);
    }


    /**
     * Every page from this screen opens in the common web viewer with client tools set to 1,
     * passed as the webViewerParams extra.
     */
    public void openWebPage(String url) {
        Intent viewer = new Intent(this, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(url);
        viewer.putExtra("webViewerParams", params);
        startActivity(viewer);
    }

    public TextView downloadTipView;
    public TextView downloadUrlView;
    public ImageView qrCodeView;
    public VersionChecker upgradeChecker;
    public SettingViewModel settingViewModel;
    public NBSTraceUnit _nbs_trace;
    /**
     * Selects the loading text and the finish handling inside the checker listener; the upgrade
     * row click sets it to false before a check.
     */
    public boolean checkingVersion = false;

    /**
     * Copies whatever the address view shows; if no clipboard service is returned, nothing is
     * copied and no toast appears.
     */
    private void copyDownloadUrl() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String url = downloadUrlView.getText().toString();
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, url));
            ToastUtils.showRes(this, R.string.copy_tip);
        }
    }


    /**
     * Opens the text of the address view, which showDownloadInfo fills with the beta or regular
     * address.
     */
    private void openDownloadUrl() {
        String url = downloadUrlView.getText().toString();
        openWebPage(url);
    }


    /**
     * Finds the views, then applies betaVersion and then showRealVersion, so real-version mode
     * overrides the title and label chosen for beta or normal builds; AppConfig.hideUpgrade may
     * then hide the upgrade row again. The checker must exist before showDownloadInfo, which reads
     * its current version.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.setTitle(R.string.about_us);
        toolbar.setOnActionClickListener(toolbarListener);
        upgradeRow = findViewById(R.id.rlUpgrade);//检测升级
        waitingView = findViewById(R.id.vWaiting);
        qrCodeView = (ImageView) findViewById(R.id.ivQrCode);
        downloadUrlView = (TextView) findViewById(R.id.tvDownloadUrl);
        curVersionView = (TextView) findViewById(R.id.tvCurVersion);
        latestVersionView = (TextView) findViewById(R.id.tvLatestVersion);
        downloadTipView = (TextView) findViewById(R.id.tvDownloadTip);

        // The share action gets an icon and no text, but it is set hidden here and in each branch
        // below.
        toolbar.getRightAction().setText("");
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.GONE);

        helpButton = (Button) findViewById(R.id.btnHelp);
        realVersionRow = findViewById(R.id.rlRealVersion);
        curVersionRow = findViewById(R.id.rlCurVersion);
        realVersionView = (TextView) findViewById(R.id.tvRealVersion);
        curVersionLabel = (TextView) findViewById(R.id.tvLabelCurVersion);
        pcRow = findViewById(R.id.rlPc);
        pcView = (TextView) findViewById(R.id.tvPc);
        pcRow.setVisibility(View.GONE);

        privacyPolicyRow = findViewById(R.id.rlPrivacyPolicy);//隐私协议
        suggestRow = findViewById(R.id.rlSuggest);//意见反馈
        logoutRow = findViewById(R.id.rlLogout);//注销
        userProtocolRow = findViewById(R.id.rlUserProtocol);//用户协议

        // Beta builds show the real-version row and the help button, and start loading the real
        // version of packageName into realVersionView.
        if (betaVersion) { //现在在beta版本中显示真实版本
            realVersionRow.setVisibility(View.VISIBLE);
            realVersionRow.setOnClickListener(this);
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setText("开发辅助");
            helpButton.setOnClickListener(this);
            curVersionLabel.setText(R.string.version_cur_beta_label);
            downloadTipView.setText(R.string.version_beta_address);
            loadVersionMessage(packageName);
        } else {
            realVersionRow.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            helpButton.setOnClickListener(null);
            curVersionLabel.setText(R.string.version_cur_label);
            if (showRealVersion) {
                downloadTipView.setText(R.string.version_real_address);
            } else {
                downloadTipView.setText(R.string.version_address);
            }
        }

        // Real-version mode reduces the screen to the version rows, hiding the upgrade row, the
        // share action and every link row.
        if (showRealVersion) {
            toolbar.setTitle(R.string.version_real_label);
            curVersionLabel.setText(R.string.version_rel_label);
            curVersionRow.setVisibility(View.VISIBLE);
            upgradeRow.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
            privacyPolicyRow.setVisibility(View.GONE);
            userProtocolRow.setVisibility(View.GONE);
            suggestRow.setVisibility(View.GONE);
            logoutRow.setVisibility(View.GONE);
        } else {
            curVersionRow.setVisibility(View.VISIBLE);
            upgradeRow.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        if (AppConfig.hideUpgrade) {
            upgradeRow.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        downloadUrlView.setOnClickListener(this);
        downloadTipView.setOnClickListener(this);
        // Returning true consumes the long press, so the click listener on the same view does not
        // also open the address.
        downloadUrlView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                copyDownloadUrl();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        privacyPolicyRow.setOnClickListener(this);
        suggestRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
        userProtocolRow.setOnClickListener(this);

        initUpgradeChecker();
        showDownloadInfo();
        // Runs last, so the upgrade row always ends hidden whatever the branches above chose.
        upgradeRow.setVisibility(View.GONE);//去掉升级检测
    }

    private void openPcPage() {
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl("http://" + pcView.getText().toString());
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openHelp() {
        Intent intent = new Intent(this, PingActivity.class);
        startActivity(intent);
    }

    /**
     * The overlay stays visible for the length of a check; onBackPressed reads that visibility to
     * decide whether a check is running.
     */
    private void initUpgradeChecker() {
        upgradeChecker = new VersionChecker(this);
        upgradeChecker.setListener(new VersionChecker.VersionListener() {
            @Override
            public void onCheckStart() {
                if (checkingVersion) {//正在检测版本
                    TextView tvLoading = waitingView.findViewById(R.id.tvLoading);
                    tvLoading.setText("正在检测新版本，请稍候…");
                } else {
                    TextView tvLoading = waitingView.findViewById(R.id.tvLoading);
                    tvLoading.setText(R.string.checking_version);
                }
                waitingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCheckFinish(boolean haveNew, String versionNumber) {
                waitingView.setVisibility(View.GONE);
                if (checkingVersion) {
                    latestVersionView.setText(Global.verName);//用最新的版本赋值
                    checkingVersion = false;
                } else {
                    upgradeChecker.loadLatestVersion();//检查升级后 获取最新版本
                    if (StringUtils.isEmpty(latestVersionView.getText().toString())) {
                        latestVersionView.setText(Global.verName);
                    }
                }
            }
        });
    }

    /**
     * Picks the address and QR image from betaVersion and shows the checker's current version,
     * which may then be replaced. In real-version mode a non-empty realVersion from the args is
     * shown directly, and an empty one triggers a lookup of packageName into the current-version
     * view. Otherwise the application id's version is loaded into the latest-version view.
     */
    private void showDownloadInfo() {
        String url;
        if (betaVersion) {
            url = ApiUrls.getBetaDownloadUrl();
            qrCodeView.setImageResource(R.drawable.qrcode_app_elnoren_com_t);
        } else {
            url = ApiUrls.getDownloadUrl();
            qrCodeView.setImageResource(R.drawable.qrcode_app_elnoren_com);
        }
        downloadUrlView.setText(url);
        curVersionView.setText(upgradeChecker.getCurrentVersion());
        if (showRealVersion) {
            String realVersion = "";
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("args");
            if (bundle != null) {
                realVersion = bundle.getString("realVersion");
            }
            if (StringUtils.isEmpty(realVersion)) {
                loadVersionInfo(packageName, true); //显示当前版本的版本号
            } else {
                curVersionView.setText(realVersion);
            }
        } else {
            loadVersionInfo(StudyBuildConfig.APPLICATION_ID, false); //显示最新版本的版本号
        }
    }

    /**
     * Until this runs, gestureDetector stays null and dispatchTouchEvent skips it; a recognised
     * swipe closes the screen with the helper's animation.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {
            @Override
            public void onSwipe() {
                ActivityHelper.finishWithAnimation(VersionUpgradActivity.this);
            }
        });
    }

    /**
     * Each touch reaches the detector first, but its result is ignored, so normal dispatch to the
     * views still happens.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 如果当前在检查是否要升级，则中断检测；否则关闭当前界面
     */
    @Override
    public void onBackPressed() {
        // The overlay hides at once, and the checker stays paused until the next onResume clears
        // the flag.
        if (waitingView.getVisibility() == View.VISIBLE) {
            upgradeChecker.setPaused(true);
            waitingView.setVisibility(View.GONE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Clearing checkingVersion makes the listener use the resource loading text and the
        // loadLatestVersion path.
        if (id == R.id.rlUpgrade) {
            checkingVersion = false;
            upgradeChecker.checkVersion();
        } else if (id == R.id.tvDownloadUrl || id == R.id.tvDownloadTip) {
            openDownloadUrl();
        } else if (id == R.id.btnHelp) {
            openHelp();
        } else if (id == R.id.rlRealVersion) {
            String realVersion = realVersionView.getText().toString();
            Intent intent = new Intent(this, VersionUpgradActivity.class);
            Bundle bundleExtra = new Bundle();
            bundleExtra.putBoolean("isBeta", false);
            bundleExtra.putBoolean("isbetaAppShowRealVersion", true);
            bundleExtra.putString("realVersion", realVersion);
            intent.putExtra("args", bundleExtra);
            startActivity(intent);
        } else if (id == R.id.tvPc) {
            openPcPage();
        } else if (id == R.id.rlPrivacyPolicy) {
            openWebPage(PRIVACY_POLICY_URL);
        } else if (id == R.id.rlSuggest) {
            openWebPage(FEEDBACK_URL);
        } else if (id == R.id.rlLogout) {
            openWebPage(LOGOUT_URL);
        } else if (id == R.id.rlUserProtocol) {
            openWebPage(USER_PROTOCOL_URL);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initViews, so the traced span covers
        // the whole creation.
        NBSTraceEngine.startTracing(VersionUpgradActivity.class.getName());
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.version_upgrad);
        // Flags are reset before the bundle is read; without a bundle they take the build's beta
        // flag and false.
        resetFlags();
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            betaVersion = bundle.getBoolean("isBeta", StudyBuildConfig.IS_BETA);
            showRealVersion = bundle.getBoolean("isbetaAppShowRealVersion", false);
        } else {
            betaVersion = StudyBuildConfig.IS_BETA;
            showRealVersion = false;
        }
        // The view model must exist before initViews, because loadVersionMessage and
        // showDownloadInfo both query it.
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel.class);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 重置 beta 版本与显示真实版本的标识
     */
    private void resetFlags() {
        betaVersion = false;
        showRealVersion = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the checker whenever the screen leaves the foreground; onResume unpauses it.
        upgradeChecker.setPaused(true);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VersionUpgradActivity.class.getName());
        super.onResume();
        upgradeChecker.setPaused(false);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Writes the message into the real-version view only when the result code is 1; other codes
     * leave it unchanged.
     */
    private void loadVersionMessage(final String packageName) {
        LiveData<ResponseResult> loadData = settingViewModel.checkVersion(packageName);
        loadData.observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                if (responseResult.getResult() == 1) {
                    String realVersion = responseResult.getMsg();
                    realVersionView.setText(realVersion);
                }
            }
        });
    }

    /**
     * Static entry for other screens. It picks the address from the build's beta flag rather than
     * any instance flag and opens it with client tools 0. It adds NEW_TASK when the context is not
     * an activity, which Android requires when starting an activity from such a context.
     */
    public static void openUpgradePage(Context context) {
        String url;
        if (StudyBuildConfig.IS_BETA) {
            url = ApiUrls.getBetaDownloadUrl();
        } else {
            url = ApiUrls.getDownloadUrl();
        }
        Intent viewer = new Intent(context, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setUrl(url);
        viewer.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            viewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(viewer);
    }

    /**
     * Each call adds a new observation tied to this activity's lifecycle; isCurVersion decides
     * which view showVersionResult fills.
     */
    private void loadVersionInfo(String packageName, final boolean isCurVersion) {
        LiveData<ResponseResult> loadData = settingViewModel.checkVersion(packageName);
        loadData.observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                showVersionResult(responseResult, isCurVersion);
            }
        });
    }

    /**
     * Null results are ignored. Code 1 puts the message into the current or latest version view;
     * any other code leaves both views as they were.
     */
    private void showVersionResult(ResponseResult responseResult, boolean isCurVersion) {
        if (responseResult == null) {
            return;
        }
        if (responseResult.getResult() == 1) {
            String version = responseResult.getMsg();
            if (isCurVersion) {
                curVersionView.setText(version);
            } else {
                latestVersionView.setText(version);
            }
        } else {
            responseResult.getErrorMsg();
        }
    }

    /**
     * Delegates to the base class unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VersionUpgradActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the monitoring agent before the framework call, while
        // restart and resume are bracketed by begin and end calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(VersionUpgradActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VersionUpgradActivity.class.getName());
        super.onStop();
    }
}
