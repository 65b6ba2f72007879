/*
 * Runs a login screen where the user types an account and password, or picks them from a cached
 * list. It also offers quick phone login, registration, password recovery and several web pages.
 * onCreate wires the views to a few shared listeners, adds a web login fragment on first creation,
 * and watches the login config and the cached logins so the phone-login label and the cache arrow
 * follow them. Every click except tv_right first requires the privacy policy to be accepted, and
 * declining it ends the app. When AccountManager reports a login, the typed credentials are cached
 * and the main tab screen replaces the task.
 */
package com.elnoren.mobile.study.account;

import android.app.ActivityManager;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginParams;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.cache.ArrowView;
import com.elnoren.mobile.study.account.cache.LoginCache;
import com.elnoren.mobile.study.account.privacy.UserPrivacyView;
import com.elnoren.mobile.study.bean.LoginConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;

import shared.core.account.callback.AccountListenerAdapter;
import shared.core.account.callback.LoginResultListener;
import app.config.ApiUrls;
import shared.core.app.login.account.AccountRecordStore;
import shared.core.app.login.account.LoginConfigManager;
import shared.core.app.login.account.LoginNavigator;
import shared.core.app.login.account.agreement.AgreementDialog;
import shared.core.app.login.account.cache.AccountPopup;
import shared.core.app.login.account.cache.LoginCacheStore;
import app.platform.mobile.l2.web.WebLauncher;
import shared.core.app.privacy.ConsentHelper;
import shared.core.app.privacy.PrivacyDialogListener;
import shared.core.app.privacy.PrivacyPolicyDialog;
import app.common.util.DensityUtils;
import shared.core.platform.net.api.WebUrls;
import shared.core.router.web.WebLinkOpener;
import shared.core.toolkit.keyboard.KeyboardHelper;
import app.base.util.StringUtils;
import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import app.core.base.ui.ConfirmDialog;
import shared.core.toolkit.ui.support.BackInterceptor;
import app.core.base.ui.statusbar.StatusBarHelper;
import app.config.AppConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are held in fields. clickListener is shared by every clickable view.
 * layoutChangeListener must be the same instance in initViews and onDestroy for its removal to
 * take effect.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Handler bound to the looper of the thread that builds the activity. Here it is used only for
     * the agreement tip's delayed dismissal, and onPause clears all of its pending callbacks.
     */
    public Handler uiHandler = new Handler();

    public EditText accountInput;
    public EditText passwordInput;
    public CheckBox peekPasswordBox;
    public Button loginButton;
    public TextView loginByView;
    public TextView forgetPasswordView;
    public TextView signUpView;
    public TextView loginByPhoneView;
    public ArrowView loginCacheArrow;
    public TextView leftView;
    public TextView rightView;
    public ImageView clearAccountIcon;
    public View topContainer;
    /**
     * Set in initViews to a quarter of the screen height in pixels. A container height change
     * larger than this counts as the keyboard opening or closing. On a 2000 px screen it is 500,
     * so a 300 px change is ignored.
     */
    public int keyboardThreshold;
    public RelativeLayout loginContainer;
    public PrivacyPolicyDialog privacyDialog;
    public AgreementDialog agreementDialog;
    public UserPrivacyView privacyAgreementView;
    public View loadingMask;

    /**
     * Created on the first arrow tap and reused for every later tap.
     */
    public AccountPopup accountPopup;
    /**
     * Read from the "params" intent extra and may be null. When it is null, the back button stays
     * hidden and no startup message is shown.
     */
    public LoginParams loginParams;
    /**
     * The config's value at construction time. If it is null here, observeLoginConfig subscribes
     * to the config and requests a fetch, so this field is filled in later.
     */
    public LoginConfig loginConfig = LoginConfigManager.getInstance().getConfig().getValue();

    /**
     * Both links open the same agreement page and differ only in the type query value.
     */
    public UserPrivacyView.PrivacyClickListener privacyClickListener = new UserPrivacyView.PrivacyClickListener() {
        @Override
        public void onPrivacyPolicyClick() {
            WebLinkOpener.getInstance().getRouter().open(LoginActivity.this, new WebLink().setUrl("http://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=2"));
        }

        @Override
        public void onUserAgreementClick() {
            WebLinkOpener.getInstance().getRouter().open(LoginActivity.this, new WebLink().setUrl("http://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=1"));
        }
    };

    // Detects the soft keyboard opening or closing through the container's height change
    public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Both bottoms must be non-zero, so a first layout pass where oldBottom is 0 is not
            // read as a keyboard change. With a threshold of 500, a bottom going from 2000 to 1200
            // shrinks by 800 and scrolls. Going from 1200 back to 2000 grows by 800 and resets the
            // scroll.
            if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
                scrollToFocusedInput();
            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
                resetScroll();
            }
        }
    };

    /**
     * Agreeing records consent with no callback and then calls onLoginSucceeded. Disagreeing
     * dismisses the dialog and ends the whole app through exitApplication.
     */
    public PrivacyDialogListener dialogListener = new PrivacyDialogListener() {
        @Override
        public void onAgree() {
            privacyDialog.dismiss();
            ConsentHelper.grantConsent((Context) LoginActivity.this, (ConsentHelper.ConsentCallback) null);
            onLoginSucceeded();
        }

        @Override
        public void onDisagree() {
            privacyDialog.dismiss();
            exitApplication();
        }
    };

    public View.OnClickListener clickListener = v -> {
        // Rapid repeated taps are dropped before anything else runs, including the privacy check.
        if (CommonUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Only tv_right works before the privacy policy is accepted. Any other click opens the
        // privacy dialog instead of acting.
        if (id != R.id.tv_right && !PrivacyPolicyHelper.isPolicyAccepted(LoginActivity.this)) {
            showPrivacyDialog();
            return;
        }
        if (id == R.id.tv_left) {
            onBackPressed();
        } else if (id == R.id.tv_right) {
            openFeedback();
        } else if (id == R.id.iv_clear_account) {
            // Clearing the account also reveals both cursors and refocuses the field. Because the
            // text is now empty, accountTextWatcher hides the clear icon.
            accountInput.setText("");
            setCursorVisible(true);
            accountInput.requestFocus();
        } else if (id == R.id.tv_forget_password) {
            openAccountRecovery();
        } else if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.tv_sign_up) {
            // tv_sign_up goes to cancelQuickLogin, which starts the registration flow.
            cancelQuickLogin();
        } else if (id == R.id.tv_login_by_phone) {
            startQuickLogin();
        } else if (id == R.id.tv_login_by) {
            openLoginByWebPage();
        } else if (id == R.id.iv_login_cache_arrow) {
            showAccountPopup();
        }
    };

    /**
     * A picked account fills both fields and hides the peek box. The box stays hidden until
     * PasswordWatcher sees a non-empty change in the focused password field.
     */
    public AccountPopup.AccountPopupListener accountPopupListener = new AccountPopup.AccountPopupListener() {
        @Override
        public void onAccountSelected(String account, String password) {
            accountInput.setText(account);
            passwordInput.setText(password);
            peekPasswordBox.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDismiss() {
            loginCacheArrow.collapse();
        }

        @Override
        public void onShow() {
            loginCacheArrow.expand();
        }

        @Override
        public void onAccountDeleted(String account) {
            // Both fields are cleared only when the deleted account equals the trimmed text in the
            // account field. Deleting any other cached entry leaves the inputs alone.
            String editAccount = accountInput.getText().toString().trim();
            if (StringUtils.isNotEmpty(account) && account.equals(editAccount)) {
                accountInput.setText("");
                passwordInput.setText("");
            }
        }

        @Override
        public void onAllAccountsDeleted() {
            // Hides the arrow at once. The cache observer in observeLoginConfig also hides it
            // whenever the cached list is empty.
            loginCacheArrow.setVisibility(View.GONE);
        }
    };

    public TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon shows only while the account field has focus and holds text. A
            // prefill or popup pick made while the field is unfocused keeps the icon hidden.
            if (accountInput.isFocused() && s.length() > 0) {
                clearAccountIcon.setVisibility(View.VISIBLE);
            } else {
                clearAccountIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * On finger down, this reveals the cursors hidden in initViews, moves the caret to the end and
     * focuses the touched field. Returning false lets the EditText also handle the touch normally.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (id == R.id.et_account) {
                    setCursorVisible(true);
                    accountInput.setSelection(accountInput.length());
                    accountInput.requestFocus();
                } else if (id == R.id.et_password) {
                    setCursorVisible(true);
                    passwordInput.setSelection(passwordInput.length());
                    passwordInput.requestFocus();
                }
            }
            return false;
        }
    };

    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus changes re-check the clear icon, because accountTextWatcher reacts only to
            // text edits. Without this, the icon would stay visible after focus leaves a non-empty
            // field.
            if (v == accountInput) {
                String account = accountInput.getText().toString();
                clearAccountIcon.setVisibility(StringUtils.isNotEmpty(account) && hasFocus ? View.VISIBLE : View.GONE);
            }
        }
    };

    public TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        int id = v.getId();
        // IME_NULL is the action reported for an Enter key press. Both it and Done on the password
        // field submit the login and consume the action.
        if (id == R.id.et_password && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)) {
            login();
            return true;
        }
        return false;
    };

    /**
     * Intercepts exactly when leftView is hidden. That is the same condition under which
     * onBackPressed moves the task to the back instead of finishing.
     */
    public BackInterceptor backPressInterceptor = new BackInterceptor() {
        @Override
        public boolean shouldIntercept() {
            return leftView.getVisibility() != View.VISIBLE;
        }
    };

    /**
     * Drives the loading mask around AccountManager.login. On success the activity only finishes
     * here. The observer from checkAutoLogin separately caches the credentials and starts
     * MainTabActivity when AccountManager reports a login.
     */
    public LoginResultListener loginCallback = new LoginResultListener() {

        @Override
        public void onSuccess() {
            loadingMask.setVisibility(View.GONE);
            finish();
        }

        @Override
        public void onStart() {
            loadingMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(String message) {
            loadingMask.setVisibility(View.GONE);
            ToastUtils.show(LoginActivity.this, message);
        }

        @Override
        public void onAccountResolved(String username) {
            // Only a non-empty resolved username is stored as a new AccountRecord. initViews
            // prefills the account field from the first stored record.
            if (StringUtils.isNotEmpty(username)) {
                AccountRecord record = new AccountRecord();
                record.setAccount(username);
                AccountRecordStore.save(LoginActivity.this, record);
            }
        }

        @Override
        public void onNavigate(String account, String phone) {
            LoginNavigator.navigate(LoginActivity.this, account, phone);
        }
    };

    /**
     * onStart and onFinish show and hide the mask. onFallback hides it and repeats the same
     * action, login or register, through the default selector, which is the one used when quick
     * login is disabled.
     */
    public QuickLoginSelector.Listener quickLoginListener = new QuickLoginSelector.Listener() {
        @Override
        public void onStart(boolean isLogin) {
            if (loadingMask != null) {
                loadingMask.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish(boolean isLogin) {
            if (loadingMask != null) {
                loadingMask.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFallback(boolean isLogin) {
            if (loadingMask != null) {
                loadingMask.setVisibility(View.GONE);
            }
            if (isLogin) {
                QuickLoginSelector.getDefault().login(LoginActivity.this);
            } else {
                QuickLoginSelector.getDefault().register(LoginActivity.this);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // checkAutoLogin registers the login observer before initViews assigns any view. Its path
        // touches the inputs only through saveLoginCache, which checks them for null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_login);

        StatusBarHelper.of(this).addInterceptor(backPressInterceptor);

        // Null when the launching intent carries no "params" extra.
        loginParams = getIntent().getParcelableExtra("params");

        checkAutoLogin();
        initViews();
        // Added only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            addLoginWebFragment();
        }
        observeLoginConfig();

        // When from is 2 and a message is present, the message is shown in a dialog whose single
        // OK button just closes it.
        if (loginParams != null && loginParams.from == 2) {
            LoginParams.Params2 params2 = loginParams.params2;
            if (params2 != null && params2.message != null) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(loginParams.params2.message);
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so returning to this screen without having accepted brings the
        // dialog back. showPrivacyDialog skips showing it if it is already added.
        if (!PrivacyPolicyHelper.isPolicyAccepted(this)) {
            showPrivacyDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing all handler messages cancels a pending 2000 ms tip dismissal. The agreement
        // popup is therefore dismissed directly below.
        uiHandler.removeCallbacksAndMessages(null);

        AgreementDialog dialog = agreementDialog;
        if (dialog != null) {
            dialog.getPopup().dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With the back button visible, which happens only when from is 1, back closes the screen
        // normally. Otherwise the login screen is kept and the whole task goes to the background.
        if (leftView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onDestroy() {
        // loginContainer is assigned in initViews. The null check keeps the removal harmless if
        // that assignment never happened.
        if (loginContainer != null) {
            loginContainer.removeOnLayoutChangeListener(layoutChangeListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Observes AccountManager with this activity as the owner. On login it saves the typed
     * credentials and starts MainTabActivity. NEW_TASK together with CLEAR_TASK replaces every
     * activity in the task. It then applies the cx_res_empty animation for both directions and
     * finishes.
     */
    private void checkAutoLogin() {
        AccountManager.getInstance().observeLogin(this, new AccountListenerAdapter() {
            @Override
            public void onLoggedIn() {
                saveLoginCache();
                Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.cx_res_empty, R.anim.cx_res_empty);
                finish();
            }
        });
    }

    private void initViews() {
        leftView = findViewById(R.id.tv_left);
        leftView.setVisibility(isFromLoginEntry() ? View.VISIBLE : View.GONE);
        leftView.setOnClickListener(clickListener);

        rightView = findViewById(R.id.tv_right);
        rightView.setOnClickListener(clickListener);

        accountInput = findViewById(R.id.et_account);
        accountInput.addTextChangedListener(accountTextWatcher);

        clearAccountIcon = findViewById(R.id.iv_clear_account);
        clearAccountIcon.setOnClickListener(clickListener);

        loginCacheArrow = findViewById(R.id.iv_login_cache_arrow);
        loginCacheArrow.setOnClickListener(clickListener);

        passwordInput = findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(editorActionListener);
        // This watcher is created here and not kept in a field. See PasswordWatcher for how it
        // trims the first edit.
        passwordInput.addTextChangedListener(new PasswordWatcher());
        peekPasswordBox = findViewById(R.id.cb_peek);
        peekPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the transformation method can move the caret. The earlier position is
                // restored whenever it was positive.
                int selectionStart = passwordInput.getSelectionStart();
                if (isChecked) {
                    // Checked shows the plain characters. Unchecked masks them again.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (selectionStart > 0) {
                    passwordInput.setSelection(selectionStart);
                }
            }
        });

        forgetPasswordView = findViewById(R.id.tv_forget_password);
        forgetPasswordView.setOnClickListener(clickListener);

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);

        signUpView = findViewById(R.id.tv_sign_up);
        signUpView.setOnClickListener(clickListener);

        loginByPhoneView = findViewById(R.id.tv_login_by_phone);
        loginByPhoneView.setOnClickListener(clickListener);

        loginByView = findViewById(R.id.tv_login_by);
        loginByView.setOnClickListener(clickListener);

        loadingMask = findViewById(R.id.loading_transparent);
        loadingMask.setVisibility(View.GONE);

        topContainer = findViewById(R.id.ll_top_container);

        // Cursors stay hidden until the user touches a field or clears the account.
        setCursorVisible(false);
        accountInput.setOnTouchListener(touchListener);
        passwordInput.setOnTouchListener(touchListener);

        accountInput.setOnFocusChangeListener(focusChangeListener);
        // The account is prefilled from the first stored record, and only when the store returns
        // items.
        List<AccountRecord> recordList = AccountRecordStore.load(this);
        if (StringUtils.hasItems(recordList)) {
            AccountRecord record = recordList.get(0);
            accountInput.setText(record.getAccount());
        }

        keyboardThreshold = DensityUtils.getScreenHeight(this) / 4;
        loginContainer = findViewById(R.id.rl_login_container);
        loginContainer.addOnLayoutChangeListener(layoutChangeListener);

        privacyAgreementView = findViewById(R.id.user_agreement_tips);
        privacyAgreementView.setOnPrivacyClickListener(privacyClickListener);
    }

    /**
     * Sets the phone-login label from whatever config is already present. Only when none is
     * present does it subscribe and call fetch, and the observer then stores the new value and
     * relabels. The login-cache list is always observed, so the arrow is visible only while at
     * least one cached login exists.
     */
    private void observeLoginConfig() {
        refreshLoginButtonText();
        if (loginConfig == null) {
            LoginConfigManager.getInstance().getConfig().observe(this, new Observer<LoginConfig>() {
                @Override
                public void onChanged(@Nullable LoginConfig config) {
                    loginConfig = config;
                    refreshLoginButtonText();
                }
            });
            LoginConfigManager.getInstance().fetch();
        }

        LoginCacheStore.getInstance().getCaches().observe(this, new Observer<List<LoginCache>>() {
            @Override
            public void onChanged(@Nullable List<LoginCache> loginCaches) {
                loginCacheArrow.setVisibility(loginCaches == null || loginCaches.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    private boolean isQuickLoginEnabled() {
        // Requires the build flag, a loaded config, and a config that allows flash login. Before
        // the config arrives, both entry points use the default selector.
        return AppConfig.QUICK_LOGIN_SUPPORTED && loginConfig != null && loginConfig.isAllowFlash();
    }

    private boolean isFromLoginEntry() {
        return loginParams != null && loginParams.from == 1;
    }

    private void refreshLoginButtonText() {
        // Skipped until both the view and the config exist. initViews runs before
        // observeLoginConfig in onCreate, so the view is already set on that first call.
        if (loginByPhoneView != null && loginConfig != null) {
            loginByPhoneView.setText(loginConfig.isAllowFlash() ?
                    R.string.cx_shanyan_mobile_quick_login : R.string.cx_shanyan_mobile_code_login);
        }
    }

    /**
     * With quick login on, this uses the SHANYAN selector with quickLoginListener attached, so the
     * mask follows its progress. Otherwise the default selector runs with no listener set here.
     */
    private void startQuickLogin() {
        if (isQuickLoginEnabled()) {
            QuickLoginSelector.get(QuickLoginSelector.QuickLoginType.SHANYAN).setListener(quickLoginListener).login(this);
        } else {
            QuickLoginSelector.getDefault().login(this);
        }
    }

    /**
     * Makes the same choice as startQuickLogin, but calls register instead of login.
     */
    private void cancelQuickLogin() {
        if (isQuickLoginEnabled()) {
            QuickLoginSelector.get(QuickLoginSelector.QuickLoginType.SHANYAN).setListener(quickLoginListener).register(this);
        } else {
            QuickLoginSelector.getDefault().register(this);
        }
    }

    private void openLoginByCode() {
        startActivity(new Intent(this, LoginByCodeActivity.class));
    }

    private void openLoginByWebPage() {
        WebLauncher.open(this, null, WebUrls.getLoginByUrl());
    }

    private void openServicePage() {
        WebLauncher.open(this, null, ApiUrls.getServiceUrl());
    }

    /**
     * Passes the trimmed account to the recovery page as the input query value. It is URL-encoded,
     * so spaces or & in the account cannot break the query. An empty field sends input= with
     * nothing after it.
     */
    private void openAccountRecovery() {
        WebViewerParams params = new WebViewerParams();
        params.setToolbarType(2);
        String encodeAccount = URLEncoder.encode(accountInput.getText().toString().trim());
        params.setUrl(WebUrls.getForgetPasswordUrl() + "&input=" + encodeAccount);

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Checks the account first, then the password, and stops at the first empty one with a toast
     * and focus on that field. The account is trimmed but the password is not, so a password of
     * only spaces counts as entered.
     */
    private void login() {
        final String account = accountInput.getText().toString().trim();
        String passwd = passwordInput.getText().toString();

        View focusView = null;
        boolean cancel = false;

        if (StringUtils.isEmpty(account)) {
            cancel = true;
            focusView = accountInput;
            ToastUtils.showRes(this, R.string.string_account_enter_phone_number);
        } else if (StringUtils.isEmpty(passwd)) {
            cancel = true;
            focusView = passwordInput;
            ToastUtils.showRes(this, R.string.string_account_enter_password);
        }
        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // The keyboard is hidden whether the login proceeds or the agreement tip appears.
            // Results of AccountManager.login arrive through loginCallback.
            KeyboardHelper.hideKeyboard(getCurrentFocus());
            if (privacyAgreementView.isAgreementChecked()) {
                AccountManager.getInstance().login(this, account, null, passwd, loginCallback);
            } else {
                showAgreementDialog();
            }
        }
    }

    private void onLoginSucceeded() {

    }

    /**
     * Builds a title-less web viewer for the fixed passport login page, using toolbar type 2 as in
     * openAccountRecovery. It is added to the yanjing_container view.
     */
    private void addLoginWebFragment() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setToolbarType(2);
        params.setTitle("");
        params.setUrl("https://passport.example/m/login.html");
        WebAppViewerFragment webAppViewerFragment = WebAppViewerFragment.newInstance(params);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.yanjing_container, webAppViewerFragment)
                .commit();
    }

    private void openFeedback() {
        WebLauncher.open(this, getString(R.string.setting_feedback), WebUrls.getFeedbackUrl());
    }

    /**
     * Hides the keyboard and removes focus from both inputs before showing the popup. With focus
     * gone, the popup's later setText calls leave the clear icon hidden and PasswordWatcher idle.
     * The popup is anchored directly below the account field with no offset.
     */
    private void showAccountPopup() {
        KeyboardHelper.hideKeyboard(getCurrentFocus());
        accountInput.clearFocus();
        passwordInput.clearFocus();

        if (accountPopup == null) {
            accountPopup = new AccountPopup(this);
            accountPopup.setListener(accountPopupListener);
        }
        accountPopup.showAsDropDown(accountInput, 0, 0);
    }

    /**
     * Reuses one dialog but re-initialises it with a single tip line on every call. It anchors the
     * tip at the agreement view and schedules a dismissal 2000 ms later, which onPause cancels in
     * favour of dismissing at once.
     */
    private void showAgreementDialog() {
        if (agreementDialog == null) {
            agreementDialog = new AgreementDialog();
        }
        List<String> tips = new ArrayList<>();
        tips.add("请先阅读并同意协议");
        agreementDialog.init(this, tips);
        agreementDialog.showAt(privacyAgreementView);

        uiHandler.postDelayed(() -> {
            if (agreementDialog != null) {
                agreementDialog.getPopup().dismiss();
            }
        }, 2000);
    }

    /**
     * On first use, any dialog fragment still registered under the tag, such as one restored after
     * recreation, is removed before a fresh non-cancelable dialog is made, so a restored copy does
     * not stack with the new one. Errors from that removal are printed and ignored. The listener
     * is rebound on every call, and show is skipped while the dialog is added, so repeated calls
     * from clicks and onResume display it once.
     */
    private void showPrivacyDialog() {
        if (privacyDialog == null) {
            try {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            privacyDialog = new PrivacyPolicyDialog();
            privacyDialog.setCancelable(false);
        }

        PrivacyPolicyHelper.bindDialogListener(this, dialogListener);
        if (!privacyDialog.isAdded()) {
            privacyDialog.show(getSupportFragmentManager(), "privacy_policy_dialog");
        }
    }

    /**
     * Stores the trimmed account and the untrimmed password exactly as typed. Called from the
     * login observer in checkAutoLogin.
     */
    private void saveLoginCache() {
        if (accountInput != null && passwordInput != null) {
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            LoginCacheStore.getInstance().save(account, password);
        }
    }

    /**
     * Hides the web-login link, then compares bottom edges in window coordinates. Example: button
     * top 1100 and height 120, container top 200 and height 900. Then 1220 >= 1100, so the offset
     * is 120 plus 5 dp, which is 135 px at density 3. Because the test is >=, bottoms that exactly
     * touch still scroll by the 5 dp margin.
     */
    private void scrollToFocusedInput() {
        if (loginByView != null) {
            loginByView.setVisibility(View.GONE);
        }
        try {
            int buttonY = getViewY(loginButton);
            int buttonHeight = loginButton.getMeasuredHeight();
            int loginContainerY = getViewY(loginContainer);
            int loginContainerHeight = loginContainer.getMeasuredHeight();

            // Scroll so that the login button stays above the keyboard
            if (buttonY + buttonHeight >= loginContainerY + loginContainerHeight) {
                int offset = buttonY + buttonHeight - loginContainerY - loginContainerHeight;
                offset += DensityUtils.dp2px(this, 5.0F);
                topContainer.scrollTo(0, offset);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the top edge in window coordinates. Both the button and the container are measured
     * this way, so their difference does not depend on where the window sits.
     */
    private int getViewY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    /**
     * Undoes scrollToFocusedInput when the keyboard closes and shows the web-login link again.
     */
    private void resetScroll() {
        if (topContainer != null) {
            topContainer.scrollTo(0, 0);
        }
        if (loginByView != null) {
            loginByView.setVisibility(View.VISIBLE);
        }
    }

    private void setCursorVisible(boolean visible) {
        accountInput.setCursorVisible(visible);
        passwordInput.setCursorVisible(visible);
    }

    /**
     * Finishes and removes every task of this app listed by ActivityManager, then ends the process
     * with System.exit.
     */
    public void exitApplication() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
                appTask.finishAndRemoveTask();
            }
        }
        System.exit(0);
    }

    // When the peek box first appears, keeps only the text typed in that change
    public class PasswordWatcher implements TextWatcher {

        /**
         * start and count are captured in onTextChanged, which runs before afterTextChanged for
         * the same edit. Together they mark the span just inserted.
         */
        public int start;
        public int count;

        public PasswordWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only while the box is hidden, and making the box visible stops later edits from
            // being trimmed. Example: the field is focused and holds "abc", the box is hidden, and
            // the user types d at the end. Then start is 3 and count is 1, so the text becomes
            // "d". The nested setText re-enters this watcher, but the box is visible by then, so
            // nothing more happens.
            if (passwordInput.isFocused() && s.length() > 0
                    && peekPasswordBox.getVisibility() != View.VISIBLE) {
                peekPasswordBox.setVisibility(View.VISIBLE);
                if (start > s.length()) {
                    passwordInput.setText("");
                } else {
                    passwordInput.setText(s.subSequence(start, start + count));
                }
                // setText resets the caret, so it is moved to the end of the kept text.
                passwordInput.setSelection(passwordInput.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

}
