/*
 * Shows the account profile settings screen. It has cards for phone, password, face collection,
 * unit, verification and account logout, and each card opens another activity or a web page. The
 * view model holds the unit data and face-collection status as live data. Observers registered in
 * onActivityCreated redraw the unit row and the face card whenever those values change, and an
 * account-manager callback redraws the phone row. Views are bound in onViewCreated, which runs
 * before onActivityCreated, so the refresh methods there can use them. Screens launched for a
 * result report back through onActivityResult, keyed by the request codes, and each triggers only
 * the refresh it needs. The lifecycle overrides wrap their super calls in tracing hooks.
 */
package account.settings;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.settings.SettingPwdActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.settings.AccountProfileViewModel;
import com.elnoren.study.settings.FaceCollectionStatus;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.account.AccountCallback;
import app.core.study.account.AccountCallback2;
import lib.common.base.fragment.BaseFragment;
import common.json.JsonUtils;
import com.android.common.utils.CommonUtils;
import app.base.util.StringUtils;
import app.core.mobile.helper.AppInitHelper;
import app.platform.mobile.l2.web.WebLauncher;
import app.core.mobile.face.FaceCollectionManager;
import app.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class AccountProfileFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which launched
     * screen returned; the three values must stay distinct from each other.
     */
    private static final int REQUEST_EDIT_PROFILE = 0xffe0; // 编辑【手机号】
    private static final int REQUEST_FACE_COLLECTION = 0xffe1;
    private static final int REQUEST_UNIT_LIST = 0xffe2;
    private CToolbar toolbar;
    private LinearLayout settingsLayout;
    private CardView phoneCard;
    private TextView phoneLabel;
    private TextView phoneValue;
    private CardView passwordCard;
    private CardView faceCollectionCard;
    private TextView faceCollectionStatus;
    private CardView logoutCard;
    private CardView unitCard;
    private TextView unitValue;
    private CardView verifiedCard;
    private TextView verifiedValue;
    private AccountProfileViewModel profileViewModel;
    public NBSTraceUnit traceUnit;
    /**
     * Only the toolbar's left action is handled, and it acts as a back press on the host activity;
     * other actions are ignored.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };
    /**
     * Dispatches taps on all cards by view id. Repeated fast taps are dropped by the fast-click
     * check. Every path, including that early return, calls onClickEventExit exactly once, so each
     * instrumentation enter is paired with one exit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            int id = v.getId();
            if (id == R.id.settings_phone) {
                openPhoneEdit();
                AppInitHelper.onPhoneSettingsClick();
            } else if (id == R.id.settings_update_password) {
                openPasswordSettings();
            } else if (id == R.id.settings_face_collection) {
                openFaceResult();
            } else if (id == R.id.settings_unit) {
                openUnitList();
            } else if (id == R.id.settings_verified) {
                openVerification();
            } else if (id == R.id.settings_account_logout) {
                // The logout card opens a fixed web page through WebLauncher instead of a native
                // screen.
                WebLauncher.open(getActivity(), null, "https://passport.example/logoutAccount/applyLogout");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Opens the face page only when the cached status result is 1 or 2, the same values for which
     * updateFaceStatus shows the card. A null status, meaning nothing has loaded yet, or any other
     * result does nothing. The URL comes from the status itself, and the page is launched for a
     * result so onActivityResult can update the label.
     */
    private void openFaceResult() {
        FaceCollectionStatus status = profileViewModel.getFaceCollectionStatus().getValue();
        if (status == null) return;
        if (status.getResult() == 1 || status.getResult() == 2) {
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(status.getUrl());
            params.setUseClientTool(1);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_FACE_COLLECTION);
        }
    }

    /**
     * Returns the first entry of the current unit list, or null when the unit data, its list, or
     * the list's contents are missing.
     */
    private UnitItem getFirstUnit() {
        UnitItem unitItem = null;
        UnitAccountData data = profileViewModel.getUnitData().getValue();
        if (data != null) {
            List<UnitItem> unitItemList = data.getFids();
            if (unitItemList != null && !unitItemList.isEmpty()) {
                unitItem = unitItemList.get(0);
            }
        }
        return unitItem;
    }

    /**
     * Decides whether the account is bound to a unit; a fid above 0 means bound. It prefers the
     * first unit's fid from the view model. Without unit data it falls back to the account's fid
     * string parsed as an int: "123" gives true, while an empty string stays 0 and "abc" logs the
     * parse exception and stays 0, both giving false.
     */
    private boolean hasBoundUnit() {
        boolean hasBoundUnit = true;
        UnitItem unitItem = getFirstUnit();
        if (unitItem != null) {
            hasBoundUnit = unitItem.getFid() > 0;
        } else {
            Account account = AccountManager.getInstance().getAccount();
            int fid = 0;
            if (!StringUtils.isEmpty(account.getFid())) {
                try {
                    fid = Integer.parseInt(account.getFid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hasBoundUnit = fid > 0;
        }
        return hasBoundUnit;
    }

    /**
     * Account changes refresh only the phone row. The fragment is passed as the owner of the
     * observation.
     */
    private void registerAccountListener() {
        AccountManager.getInstance().observeAccount(this, new AccountCallback() {
            @Override
            public void onAccountChanged() {
                // account refreshed
                refreshPhoneNumber();
            }
        });
    }

    /**
     * Observes unit data with the fragment as lifecycle owner; every emission, even null,
     * re-renders the unit row through getFirstUnit.
     */
    private void observeUnitData() {
        profileViewModel.getUnitData().observe(this, new Observer<UnitAccountData>() {
            @Override
            public void onChanged(@Nullable UnitAccountData unitAccountData) {
                refreshUnitName();
            }
        });
    }

    /**
     * The observer is registered before the load starts. The load callback posts the parsed status
     * back into this same live data, so the observer sees the first result.
     */
    private void observeFaceStatus() {
        profileViewModel.getFaceCollectionStatus().observe(this, new Observer<FaceCollectionStatus>() {
            @Override
            public void onChanged(@Nullable FaceCollectionStatus s) {
                updateFaceStatus();
            }
        });
        FaceCollectionManager.getInstance().loadStatus(faceCollectionCallback);
    }

    /**
     * The list is built inside requireAccount's ready callback. Units are copied into a new
     * ArrayList, which stays empty when there is no unit data, so the unit list screen always
     * receives a list.
     */
    private void openUnitList() {
        AccountManager.getInstance().requireAccount(this, new AccountCallback2() {
            @Override
            public void onAccountReady() {
                ArrayList<UnitItem> unitItemList = new ArrayList<>();
                UnitAccountData accountData = profileViewModel.getUnitData().getValue();
                if (accountData != null && accountData.getFids() != null) {
                    unitItemList.addAll(accountData.getFids());
                }
                Intent intent = new Intent(getContext(), UnitListActivity.class);
                intent.putExtra("unitList", unitItemList);
                startActivityForResult(intent, REQUEST_UNIT_LIST);
            }
        });
    }

    private void openVerification() {
        WebLauncher.open(getContext(), null, ApiUrls.getUrl(4));
    }

    /**
     * Maps result 0, or a missing status, to a hidden card, 1 to the not-collected text and 2 to
     * the collected text. Any other value leaves the card unchanged. Each branch starts a delayed
     * transition on the settings layout first, so the text or visibility change animates.
     */
    private void updateFaceStatus() {
        FaceCollectionStatus status = profileViewModel.getFaceCollectionStatus().getValue();
        int result = status != null ? status.getResult() : 0;
        if (result == 0) {
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceCollectionCard.setVisibility(View.GONE);
        } else if (result == 1) {
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceCollectionStatus.setText(R.string.settings_face_not_collected);
            faceCollectionCard.setVisibility(View.VISIBLE);
        } else if (result == 2) {
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceCollectionStatus.setText(R.string.settings_face_collected);
            faceCollectionCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the response's raw JSON into a FaceCollectionStatus and publishes it with postValue,
     * so the callback may run off the main thread while observers still receive it on the main
     * thread. A null result, empty raw data or a failed parse leaves the current status unchanged.
     */
    private FaceCollectionManager.FaceCollectionCallback faceCollectionCallback = new FaceCollectionManager.FaceCollectionCallback() {
        @Override
        public void onResult(ResponseResult result) {
            if (result != null && !StringUtils.isEmpty(result.getRawData())) {
                FaceCollectionStatus status = JsonUtils.fromJson(result.getRawData(), FaceCollectionStatus.class);
                if (status != null) {
                    profileViewModel.getFaceCollectionStatus().postValue(status);
                }
            }
        }
    };

    /**
     * Shows the phone number under the phone label. When the phone is empty it switches both label
     * and value to the student code. If both are empty, the label stays "phone" and the value
     * stays empty.
     */
    private void refreshPhoneNumber() {
        Account account = AccountManager.getInstance().getAccount();
        String phone = account.getPhone();
        phoneLabel.setText(R.string.settings_phone);
        phoneValue.setText(phone);
        if (StringUtils.isEmpty(phone)) {
            String uid = AccountManager.getInstance().getAccount().getStudentcode();
            if (!StringUtils.isEmpty(uid)) {
                phoneLabel.setText(R.string.settings_elnoren_number);
                phoneValue.setText(uid);
            }
        }
    }

    /**
     * Uses the first unit's name, or the "none" string when there is no unit. The fade-in runs
     * only when the text actually differs, so repeated emissions with the same name don't flicker.
     */
    private void refreshUnitName() {
        UnitItem unitItem = getFirstUnit();
        String unitName;
        if (unitItem == null) {
            unitName = getString(R.string.settings_none);
        } else {
            unitName = unitItem.getUnitname();
        }
        if (!Objects.equals(unitName, unitValue.getText().toString())) {
            unitValue.setAlpha(0);
            unitValue.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime)).setListener(null);
            unitValue.setText(unitName);
        }
    }

    /**
     * Builds the verification row. Certify 0, 2 and 3 map to status strings; 1 and any other value
     * give no status. The status is appended in full-width parentheses only when no unit is bound:
     * name "A" with certify 2 and no unit gives "A（" + verifying text + "）". With a bound unit, or
     * with no status, only the name shows.
     */
    private void refreshVerifiedStatus() {
        String username = AccountManager.getInstance().getAccount().getName();
        int certify = AccountManager.getInstance().getAccount().getIsCertify();
        String statusText = null;
        if (certify == 0) {
            statusText = getString(R.string.settings_no_verify);
        } else if (certify == 1) {
            statusText = null;
        } else if (certify == 2) {
            statusText = getString(R.string.settings_verifing);
        } else if (certify == 3) {
            statusText = getString(R.string.settings_verify_failed);
        }
        String nameDetail = null;
        if (!hasBoundUnit()) {
            nameDetail = username + (statusText != null ? "（" + statusText + "）" : "");
        } else {
            nameDetail = username;
        }
        verifiedValue.setText(nameDetail);
    }

    /**
     * Marks the password screen as modify mode through the "modify" extra set to 1; no result is
     * expected back.
     */
    private void openPasswordSettings() {
        AppInitHelper.onPasswordSettingsClick();
        Intent intent = new Intent(getContext(), SettingPwdActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("modify", 1);
        intent.putExtras(bd);
        startActivity(intent);
    }

    /**
     * Passes the current account as a parcelable inside an "args" bundle; the result comes back
     * under REQUEST_EDIT_PROFILE.
     */
    private void openPhoneEdit() {
        Intent intent = new Intent(getContext(), PersonEmailPhoneEditActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_EDIT_PROFILE);
    }

    public static AccountProfileFragment newInstance() {
        AccountProfileFragment accountProfileFragment = new AccountProfileFragment();
        return accountProfileFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment and must be obtained before the observers and
        // refresh calls below, which all dereference it.
        profileViewModel = ViewModelProviders.of(this).get(AccountProfileViewModel.class);
        registerAccountListener();
        observeUnitData();
        observeFaceStatus();
        // Fills the phone and verification rows once; the unit and face rows are filled by their
        // observers.
        refreshPhoneNumber();
        refreshVerifiedStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the phone row only when the edit screen returned OK with an "args" bundle
        // whose refreshFromNet flag is set.
        if (requestCode == REQUEST_EDIT_PROFILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle args = data.getBundleExtra("args");
                if (args != null && args.getBoolean("refreshFromNet")) {
                    refreshPhoneNumber();
                }
            }
        } else if (requestCode == REQUEST_UNIT_LIST) {
            // Reloads unit data when the list screen returned OK with isRefresh; the unit-data
            // observer then redraws the unit row.
            boolean refresh = resultCode == Activity.RESULT_OK && data != null && data.getExtras().getBoolean("isRefresh");
            if (refresh) {
                profileViewModel.refreshUnitData();
            }
        } else if (requestCode == REQUEST_FACE_COLLECTION) {
            // After a successful face collection only the label is switched to collected; the
            // status itself is not reloaded.
            if (resultCode == Activity.RESULT_OK) {
                faceCollectionStatus.setText(R.string.settings_face_collected);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tracing calls bracket the layout inflation so its duration is measured.
        NBSFragmentSession.fragmentOnCreateViewBegin(AccountProfileFragment.class.getName(), "com.elnoren.study.settings.AccountProfileFragment", container);
        View view = inflater.inflate(R.layout.fragment_account_profile, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(AccountProfileFragment.class.getName(), "com.elnoren.study.settings.AccountProfileFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_account_profile);
        toolbar.setOnActionClickListener(toolbarListener);
        settingsLayout = (LinearLayout) view.findViewById(R.id.settings_layout);
        phoneCard = (CardView) view.findViewById(R.id.settings_phone);
        phoneCard.setOnClickListener(clickListener);
        phoneLabel = (TextView) view.findViewById(R.id.tv_label_phone_number);
        phoneValue = (TextView) view.findViewById(R.id.tv_phone_number);
        passwordCard = (CardView) view.findViewById(R.id.settings_update_password);
        passwordCard.setOnClickListener(clickListener);
        faceCollectionCard = (CardView) view.findViewById(R.id.settings_face_collection);
        // The face card starts hidden and only appears once a status with result 1 or 2 arrives.
        faceCollectionCard.setVisibility(View.GONE);
        faceCollectionCard.setOnClickListener(clickListener);
        faceCollectionStatus = (TextView) view.findViewById(R.id.tv_face_collection);
        logoutCard = (CardView) view.findViewById(R.id.settings_account_logout);
        logoutCard.setOnClickListener(clickListener);
        unitCard = (CardView) view.findViewById(R.id.settings_unit);
        unitCard.setOnClickListener(clickListener);
        unitValue = (TextView) view.findViewById(R.id.tv_unit);
        verifiedCard = (CardView) view.findViewById(R.id.settings_verified);
        verifiedCard.setOnClickListener(clickListener);
        verifiedValue = (TextView) view.findViewById(R.id.tv_verified);
    }

    /**
     * auto-generated code
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create-end hook runs after it; the other
        // lifecycle overrides below follow the same begin/super/end pattern.
        NBSTraceEngine.startTracingInFragment(AccountProfileFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AccountProfileFragment.class.getName());
    }

    /**
     * auto-generated code
     *
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AccountProfileFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * auto-generated code
     *
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AccountProfileFragment.class.getName(), "com.elnoren.study.settings.AccountProfileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AccountProfileFragment.class.getName(), "com.elnoren.study.settings.AccountProfileFragment");
    }

    /**
     * auto-generated code
     *
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AccountProfileFragment.class.getName(), "com.elnoren.study.settings.AccountProfileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AccountProfileFragment.class.getName(), "com.elnoren.study.settings.AccountProfileFragment");
    }

    /**
     * auto-generated code
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AccountProfileFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
