/*
 * Shows the user's own page: avatar, name, a flower statistics view, a QR action, and a set of
 * cards that open other screens through MineViewModel. Views are bound in onViewCreated. Then
 * onActivityCreated obtains the view model, and initView registers the EventBus subscriber, the
 * account listeners and the LiveData observers before requesting profile and flower data.
 * refreshAll redraws avatar, name, statistics and the QR action from AccountManager and the view
 * model; it runs on setup, login, logout and account change. onDestroyView undoes each of those
 * registrations and drops the code-built QR view so the next view rebuilds it.
 */
package app.mine;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.MineViewModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.account.AccountCallback;
import app.account.AccountListener;
import app.account.AccountListenerAdapter;
import app.config.AppConfig;
import app.base.util.ActivityUtils;
import app.base.util.StringUtils;
import app.core.mobile.base.BaseFragment2;
import app.core.mobile.study.event.UpdateConfigEvent;
import app.core.mobile.helper.AppInitHelper;
import mobile.main.event.ErrorReporter;
import mobile.schedule.data.ScheduleHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class MineFragment extends BaseFragment2 {

    /**
     * View references, all looked up in onViewCreated except qrCodeView. Only qrCodeView is reset
     * in onDestroyView; the others keep pointing at the old views.
     */
    public CToolbar toolbar;
    public ScrollView scrollView;
    public CardView personalInfoCard;
    public ImageView avatarView;
    public TextView nameView;
    public StatisUserDataView dataView;
    /**
     * Built in code by setupQrCode rather than found in the layout. It is reset to null in
     * onDestroyView, so each new view gets its own.
     */
    public ImageView qrCodeView;

    public CardView scheduleCard;
    public TextView scheduleCountView;
    public CardView courseCard;
    public CardView bookshelfCard;
    public CardView cloudDiskCard;
    public CardView groupCard;
    public CardView notebookCard;
    public CardView settingsCard;

    /**
     * Assigned in onActivityCreated. Every method that touches the view model depends on that
     * having run.
     */
    public MineViewModel viewModel;
    public NBSTraceUnit traceUnit;

    /**
     * Runs from onActivityCreated, after onViewCreated has bound the views. Listeners and
     * observers are added before the loads so the results of loadProfile and loadFlowers reach
     * them. Each registration here is undone in onDestroyView; this matters because EventBus
     * rejects registering the same subscriber twice. refreshAll then draws from what the account
     * already holds, without waiting for the network.
     */
    private void initView() {
        toolbar.setTitle(R.string.mine_me);
        toolbar.getLeftAction().setVisibility(View.GONE);
        // Statistics stay hidden until updateFlowerVisibility finds data to show.
        dataView.setVisibility(View.GONE);

        EventBus.getDefault().register(this);
        applyConfigVisibility();

        AccountManager.getInstance().addAccountListener(this, accountListener);
        AccountManager.getInstance().addAccountCallback(this, refreshListener);

        observeProfile();
        observeFlowerData();

        viewModel.loadProfile();
        viewModel.loadFlowers(this);
        refreshAll();
    }


    /**
     * Each new flower value re-evaluates whether the statistics view has anything to show.
     */
    private void observeFlowerData() {
        viewModel.getFlowerData().observe(this, new Observer<UserFlowerData>() {
            @Override
            public void onChanged(@Nullable UserFlowerData userFlowerData) {
                updateFlowerVisibility();
            }
        });
    }

    private void observeProfile() {
        viewModel.getProfileData().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
            }
        });
    }

    /**
     * Only the left action is handled, and initView hides it. The QR view in the right action
     * layout has its own click listener.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Cards are matched by layout id. qrCodeView is matched by identity because it is created in
     * code and has no id from the layout.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket every branch for the NBS click instrumentation. New
            // branches must stay between them and must not return early.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.cv_personal_info) {
                viewModel.openMyInfoEdit(getActivity());

            } else if (v == qrCodeView) {
                // AppInitHelper is told of the click first; the login check, profile reload or
                // dialog follows in handleProfileClick.
                AppInitHelper.onQrCodeClick();
                handleProfileClick();

            } else if (id == R.id.cv_schedule) {
                // Unlike the other cards, this one passes the fragment itself rather than its
                // activity.
                viewModel.openSchedule(MineFragment.this);
            } else if (id == R.id.cv_course) {
                viewModel.openFlowers(getActivity());
            } else if (id == R.id.cv_bookshelf) {
                viewModel.openBookshelf(getActivity());
            } else if (id == R.id.cv_cloud_belrafen) {
                viewModel.openCloudDisk(getActivity());
            } else if (id == R.id.cv_group) {
                viewModel.openGroups(getActivity());
            } else if (id == R.id.cv_notebook) {
                viewModel.openFlowerPage(getActivity());
            } else if (id == R.id.cv_settings) {
                viewModel.openAppSetting(getActivity());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    /**
     * On logout the view model data is cleared before refreshAll, so avatar, name, statistics and
     * QR action redraw in guest state. On login, profile and flowers are reloaded and the page is
     * redrawn at once from the account; the flower observer updates the statistics again when data
     * arrives.
     */
    public AccountListener accountListener = new AccountListenerAdapter() {
        @Override
        public void onLogout() {
            viewModel.clearData();
            refreshAll();
        }

        @Override
        public void onLogin() {
            viewModel.loadProfile();
            viewModel.loadFlowers(MineFragment.this);
            refreshAll();
        }
    };

    /**
     * Any account change redraws from AccountManager and the current view model values without
     * starting new loads.
     */
    public AccountCallback refreshListener = new AccountCallback() {
        @Override
        public void onAccountChanged() {
            refreshAll();
        }
    };


    /**
     * Reads the AppConfig flags. onUpdateConfig reruns this, so cards appear or vanish when the
     * configuration changes while the page is shown.
     */
    private void applyConfigVisibility() {
        groupCard.setVisibility(AppConfig.groupEnabled ? View.VISIBLE : View.GONE);
        cloudDiskCard.setVisibility(AppConfig.cloudDiskEnabled ? View.VISIBLE : View.GONE);
        notebookCard.setVisibility(AppConfig.notebookEnabled ? View.VISIBLE : View.GONE);
    }


    /**
     * Guests get a null picture and so the bundled default avatar. Otherwise the stored picture
     * value goes through buildAvatarUrl first, and the default drawable is also handed to
     * loadImage.
     */
    private void loadAvatar() {
        String pic = AccountManager.getInstance().isGuest() ? null : AccountManager.getInstance().getAccount().getPic();
        if (StringUtils.isEmpty(pic)) {
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.ic_avatar_75dp))
                    .into(avatarView);
        } else {
            pic = viewModel.buildAvatarUrl(pic);
            ActivityUtils.loadImage(getContext(), pic, avatarView, R.drawable.ic_avatar_75dp);
        }
    }


    private void bindName() {
        nameView.setText(viewModel.getDisplayName());
    }


    /**
     * 刷新个人信息，通过ViewModel获取到数据
     */
    private void refreshAll() {
        loadAvatar();
        bindName();
        updateFlowerVisibility();
        // On the first refresh after a view is created, this also builds the QR action.
        setupQrCode();
    }

    /**
     * The QR action is created on the first call for each view, and reused. Later calls only toggle it,
     * hidden for guests. 40 dp is converted to pixels, e.g. 120 px at density 3.0.
     */
    private void setupQrCode() {
        if (qrCodeView == null) {
            qrCodeView = new ImageView(getContext());
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            toolbar.getRightActionLayout().addView(qrCodeView, new ViewGroup.LayoutParams(size, size));
            qrCodeView.setImageResource(R.drawable.ic_qrcode_black);
            qrCodeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            qrCodeView.setOnClickListener(clickListener);
        }
        if (AccountManager.getInstance().isGuest()) {
            qrCodeView.setVisibility(View.GONE);
        } else {
            qrCodeView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 更新日程数量提示
     */
    private void updateScheduleCount() {
        // Called from onResume, so the count is reread each time the page resumes. A count of 3
        // shows "3"; a count of 0 hides the badge.
        int scheduleCount = ScheduleHelper.getScheduleCount(getContext());
        scheduleCountView.setText(scheduleCount + "");
        scheduleCountView.setVisibility(scheduleCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Guests are sent to login. If the profile has not arrived, a reload is requested and nothing
     * is shown, so the user has to tap again once data is there. The QR dialog is built only when
     * a profile is already held.
     */
    private void handleProfileClick() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        UserProfile data = viewModel.getProfileData().getValue();
        if (data == null) {
            viewModel.loadProfile();
            return;
        }
        QrCodeDialog dialog = new QrCodeDialog(getContext());
        dialog.setProfile(data);
        dialog.show();
    }


    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * The return value of bindData decides visibility, and 0 hides the view. For guests or a
     * missing flower value the result is forced to 0 without calling bindData. For example, a
     * guest with data and a signed-in user whose data binds to 0 both end with the view GONE.
     */
    public void updateFlowerVisibility() {
        UserFlowerData flowerData = viewModel.getFlowerData().getValue();
        boolean enableFlower = !AccountManager.getInstance().isGuest() && flowerData != null;
        // 是否隐藏了数据
        int showQGViewResult = enableFlower ? dataView.bindData(flowerData, AccountManager.getInstance().getAccount()) : 0;
        if (showQGViewResult == 0) {
            // 隐藏所有的数据
            dataView.setVisibility(View.GONE);
        } else {
            dataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment. initView must follow because it uses
        // viewModel right away.
        viewModel = ViewModelProviders.of(this).get(MineViewModel.class);
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end is reported after it, so the trace
        // covers the whole creation.
        NBSTraceEngine.startTracingInFragment(MineFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MineFragment.class.getName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackTop(ErrorReporter backTopEvent) {
        // Only events whose type is 2 reset the scroll position; any other type is ignored.
        if (backTopEvent.getType() == 2) {
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation is bracketed by NBS begin and end calls that tag it with a fixed name.
        NBSFragmentSession.fragmentOnCreateViewBegin(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2", container);
        View view = inflater.inflate(R.layout.fragment_mine2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Mirrors initView. Without unregistering, EventBus would keep delivering events to this
        // fragment, and the next initView would fail to register it again. AccountManager entries
        // are removed using the same fragment key that initView passed.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(this);
        AccountManager.getInstance().removeAccountCallback(this);
        viewModel.getFlowerData().removeObservers(this);
        viewModel.getProfileData().removeObservers(this);
        // Dropped so setupQrCode builds a fresh QR view in the next view's toolbar instead of
        // reusing one attached to the old toolbar.
        qrCodeView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2");
        super.onResume();

        updateScheduleCount();
        NBSFragmentSession.fragmentSessionResumeEnd(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateConfig(UpdateConfigEvent refreshEvent) {
        applyConfigVisibility();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here, before onActivityCreated runs initView, which reads them.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        scrollView = view.findViewById(R.id.sv_content);
        personalInfoCard = view.findViewById(R.id.cv_personal_info);
        personalInfoCard.setOnClickListener(clickListener);
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        dataView = view.findViewById(R.id.data_view);

        scheduleCard = view.findViewById(R.id.cv_schedule);
        scheduleCard.setOnClickListener(clickListener);
        scheduleCard = view.findViewById(R.id.cv_schedule);
        scheduleCard.setOnClickListener(clickListener);
        scheduleCountView = view.findViewById(R.id.tv_schedule_count);
        // Stays hidden until updateScheduleCount, run in onResume, finds a positive count.
        scheduleCountView.setVisibility(View.GONE);
        courseCard = view.findViewById(R.id.cv_course);
        courseCard.setOnClickListener(clickListener);
        bookshelfCard = view.findViewById(R.id.cv_bookshelf);
        bookshelfCard.setOnClickListener(clickListener);
        cloudDiskCard = view.findViewById(R.id.cv_cloud_belrafen);
        cloudDiskCard.setOnClickListener(clickListener);
        groupCard = view.findViewById(R.id.cv_group);
        groupCard.setOnClickListener(clickListener);
        notebookCard = view.findViewById(R.id.cv_notebook);
        notebookCard.setOnClickListener(clickListener);
        settingsCard = view.findViewById(R.id.cv_settings);
        settingsCard.setOnClickListener(clickListener);
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Flowers are reloaded each time the page becomes visible. The observer from
        // observeFlowerData then updates the statistics view.
        if (visible) {
            // 刷新
            viewModel.loadFlowers(MineFragment.this);
        }
    }

    /**
     * onPause, onStart and setUserVisibleHint only report lifecycle points to NBSFragmentSession
     * around the superclass calls.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MineFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MineFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
