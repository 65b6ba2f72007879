/*
 * Builds the personal-center tab: a header with the account's name, avatar, flower statistics and
 * an optional QR-code toolbar icon, above a list of menu rows whose clicks all go through the
 * shared onClick. Presenters are created in onAttach, before onCreateView uses them. The account
 * listeners and the EventBus subscription are registered in onCreateView and removed in
 * onDestroyView. While registered, they redraw the header on login, logout and account change,
 * scroll to top, or rebuild the menu. The profile loaded by ContactEventListener is cached in
 * userProfile and reused by the QR dialog and the settings screen.
 */
package app.mine.person;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.branch.GradationScrollView;
import com.elnoren.mobile.main.branch.viewmodel.MineViewModel;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoEditActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.account.dialog.ProfileDialog;
import app.core.account.listener.AccountCallback;
import app.core.account.listener.AccountListener;
import app.core.account.listener.AccountListenerAdapter;
import app.core.account.listener.AuthCallback;
import app.core.common.log.Logger;
import app.core.common.navigation.ActivityNavigator;
import app.core.common.toast.ToastUtils;
import app.core.common.util.DisplayUtils;
import app.core.common.util.ImageUrlUtils;
import app.core.common.util.StringUtils;
import app.core.mobile.base.BaseFragment;
import app.core.mobile.config.event.ConfigUpdateEvent;
import app.core.mobile.main.event.ScrollTopEvent;
import app.core.mobile.profile.ui.MyProfileActivity;
import app.core.mobile.resource.FlowerNavigator;
import app.core.mobile.resource.flower.UserFlowerPresenter;
import app.core.mobile.schedule.util.ScheduleManager;
import app.shared.AppConfig;
import app.shared.util.ActivityUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The performance-tracing hooks in the lifecycle overrides below bracket each super call with
 * matching begin and end calls for this class's name.
 */
@NBSInstrumented
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created in onAttach; it loads the UserProfile asynchronously and reports through a
     * ProfileLoadCallback.
     */
    ContactEventListener profilePresenter;
    /**
     * The shared instance from UserFlowerPresenter.getInstance(), also set in onAttach.
     */
    UserFlowerPresenter userFlowerPresenter;

    RelativeLayout topLayout;
    RelativeLayout settingLayout;
    GradationScrollView scrollView;
    private CToolbar toolbar;

    /**
     * The row fields are wired in initView and configured in refreshMenu or initScheduleItem;
     * onClick tells rows apart by reference identity.
     */
    RelativeLayout scheduleLayout;
    private RelativeLayout bookshelfLayout;    //我的书架
    private RelativeLayout courseLayout;        //我的课程
    RelativeLayout noteLayout;      //读书笔记
    RelativeLayout createSubjectLayout;
    private RelativeLayout cloudDiskLayout;

    private RoundedImageView photoView;
    private TextView nameView;
    private StatisUserDataView userDataView;
    private ImageView qrCodeView;

    private static final int REQUEST_CODE = 0xef01;
    private RelativeLayout purseLayout;

    RelativeLayout subscribeLayout;
    RelativeLayout groupLayout;

    //我的日程
    TextView unreadCountView;
    MineViewModel viewModel;

    /**
     * Created lazily on the first QR tap and then reused; bindProfile refreshes its contents each
     * time it is shown.
     */
    private ProfileDialog profileDialog;
    /**
     * Cached profile. It is null until the first successful load, and a load that returns null
     * keeps the previous value.
     */
    private UserProfile userProfile;

    private NBSTraceUnit _nbs_trace;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MineFragment.class.getName(), "com.elnoren.mobile.main.branch.MineFragment", container);
        // With a null parent, the root element's layout_* attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.layout_person_center_new, null);
        // Both registrations are keyed by this fragment, so onDestroyView can remove them with the
        // same key.
        AccountManager.getInstance().addAccountListener(this, accountStateListener);
        AccountManager.getInstance().addAccountCallback(this, accountLoginListener);

        // Data loads start only for a logged-in account. ProfileLoadCallback(false) only fills the
        // cache and never opens the dialog.
        if (!AccountManager.getInstance().isNotLoggedIn()) {
            loadUserFlowers();
            profilePresenter.loadProfile(getContext(), new ProfileLoadCallback(false));
        }
        initView(view);
        // Registered after initView, so the subscribers find their views assigned. It is balanced
        // by unregister in onDestroyView.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(MineFragment.class.getName(), "com.elnoren.mobile.main.branch.MineFragment");
        return view;
    }


    private void placeholder() {

    }

    // init
    private void initView(View view) {
        // Every field read by refreshMenu and onClick is assigned here, so this must run before
        // refreshMenu.
        topLayout = view.findViewById(R.id.rlTop);

        photoView = view.findViewById(R.id.ivPhoto);
        nameView = view.findViewById(R.id.tvName);
        userDataView = view.findViewById(R.id.statisView);

        subscribeLayout = view.findViewById(R.id.mySubscrip);
        groupLayout = view.findViewById(R.id.myGroup);
        purseLayout = view.findViewById(R.id.myPurse);

        createSubjectLayout = view.findViewById(R.id.createSubject);
        cloudDiskLayout = view.findViewById(R.id.yunPan);

        settingLayout = view.findViewById(R.id.setting);


        scrollView = view.findViewById(R.id.svContent);

        toolbar = view.findViewById(R.id.topBar);
        toolbar.getLeftAction().setVisibility(View.GONE);

        //我的日程
        scheduleLayout = view.findViewById(R.id.mySchedule);
        // Row child ids come from several R classes. Each row layout must contain ivTag, tvTitle,
        // tvArrow and vLine for setupMenuItem to find them.
        noteLayout = view.findViewById(com.fanzhou.R.id.note);
        courseLayout = view.findViewById(R.id.myCourse);
        bookshelfLayout = view.findViewById(R.id.myBookShelf);

        toolbar.setTitle(R.string.tab_my);
        // Must precede refreshMenu, because refreshUserInfo and refreshMenu both dereference
        // qrCodeView.
        addQrCodeAction();
        refreshMenu();
    }

    /**
     * Creates the QR icon in code and adds it to the toolbar's right action area. It is called
     * only from initView, so there is one icon per created view.
     */
    private void addQrCodeAction() {
        qrCodeView = new ImageView(getContext());
        qrCodeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        qrCodeView.setImageResource(R.drawable.ic_qrcode_black);
        qrCodeView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes are given in dp and converted to pixels, for example 40dp at density 3.0 gives
        // 120px per side.
        lp.width = DisplayUtils.dp2px(getContext(), 40);
        lp.height = DisplayUtils.dp2px(getContext(), 40);
        this.toolbar.getRightActionLayout().addView(qrCodeView, lp);
    }

    //我的日程
    private void initScheduleItem(){
        // The schedule row is configured here rather than through setupMenuItem, because it also
        // owns the unread badge used by refreshUnreadCount. Its arrow and separator are left as
        // inflated.
        ImageView schedule_img = scheduleLayout.findViewById(com.fanzhou.R.id.ivTag);
        TextView schedule_name = scheduleLayout.findViewById(com.elnoren.files.R.id.tvTitle);
        unreadCountView = scheduleLayout.findViewById(R.id.tvUnreadCount);
        schedule_img.setImageResource(0);
        schedule_name.setText(R.string.mine_schedule);
        schedule_img.setImageResource(R.drawable.ic_my_schedule);
        scheduleLayout.setOnClickListener(this);
    }

    /**
     * Runs once from initView and again on every ConfigUpdateEvent. Each run reapplies the
     * AppConfig flags, so a flag flipped at runtime shows or hides its row.
     */
    private void refreshMenu() {
        refreshUserInfo();

        initScheduleItem();

        // A null targ leaves the arrow text as inflated, and View.GONE hides the row's separator
        // line.
        setupMenuItem(courseLayout, R.drawable.ic_my_course, getString(R.string.mine_course), null, View.GONE);
        setupMenuItem(bookshelfLayout, R.drawable.ic_mine_bookshelf, getString(R.string.mine_bookshelf), null, View.GONE);

        // Visibility is set explicitly in both branches, because a rerun may have to hide a row
        // that an earlier run showed.
        if (AppConfig.showGroup) {
            setupMenuItem(groupLayout, R.drawable.ic_my_group, getString(R.string.mine_group), null, View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
        } else {
            groupLayout.setVisibility(View.GONE);
        }


        if (AppConfig.showCloudDisk) {
            setupMenuItem(cloudDiskLayout, R.drawable.ic_my_yunpan, getString(com.fanzhou.R.string.mine_header_clond), null, View.GONE);
            cloudDiskLayout.setVisibility(View.VISIBLE);
        } else {
            cloudDiskLayout.setVisibility(View.GONE);
        }

        if (AppConfig.showNote) {
            setupMenuItem(noteLayout, R.drawable.ic_my_note, getString(R.string.mine_title_booknote), null, View.GONE);
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }

        setupMenuItem(settingLayout, R.drawable.ic_my_setting, getString(R.string.setting), null, View.GONE);

        // Header and QR clicks also dispatch through onClick, which separates them from the menu
        // rows.
        qrCodeView.setOnClickListener(this);
        topLayout.setOnClickListener(this);
    }


    private void refreshUserInfo() {
        // Hiding the QR icon first means it reappears only for a logged-in account with showQrCode
        // set, so a logout always hides it.
        qrCodeView.setVisibility(View.GONE);
        if (!AccountManager.getInstance().isNotLoggedIn()) {
            //已经登录、更新信息显示
            nameView.setText(AccountManager.getInstance().getAccount().getName());
            loadAvatar(AccountManager.getInstance().getAccount().getPic());
            //名字在区域中图标的显示
            if (AppConfig.showQrCode) {
                qrCodeView.setVisibility(View.VISIBLE);
            }
        } else {
            nameView.setText(R.string.unlogin);
            // An empty URL makes loadAvatar show the default portrait.
            loadAvatar("");
        }
    }

    /**
     * Passes the current account's puid as both ids. Only the count from the first list element is
     * used, and an empty or null list changes nothing.
     */
    private void loadUserFlowers() {
        if (AccountManager.getInstance().isNotLoggedIn())
            return;
        Account account = AccountManager.getInstance().getAccount();
        userFlowerPresenter.queryUserFlowers(this, account.getPuid(), account.getPuid(), new UserFlowerPresenter.FlowerLoadCallback() {
            @Override
            public void onFlowersLoaded(List<UserFlower> list) {
                if (list != null && !list.isEmpty()) {
                    updateFlowerStats(list.get(0).getCount());
                    // Runs after binding, because adjustNameLayout measures the stats view with
                    // its new content.
                    adjustNameLayout();
                }
            }

            @Override
            public void onFlowersError(String errorMsg) {
                // 失败时最多重试3次
                if (flowerRetryCount < 3)
                    loadUserFlowers();
                flowerRetryCount++;
            }
        });
    }

    private int flowerRetryCount = 0;

    /**
     * A null value and a zero result from bindData both hide the stats view; any other bindData
     * result shows it.
     */
    private void updateFlowerStats(UserFlowerData data) {
        if (data == null) {
            userDataView.setVisibility(View.GONE);
        } else {
            if (userDataView.bindData(data, AccountManager.getInstance().getAccount()) == 0) {
                userDataView.setVisibility(View.GONE);
            } else {
                userDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null, empty or whitespace-only URLs show the default portrait. For example, "a.png" becomes
     * "a.png?w=256&h=256" and "a.png?x=1" becomes "a.png?x=1&w=256&h=256".
     */
    public void loadAvatar(String imgUrl) {
        if (imgUrl == null || imgUrl.trim().equals("")) {
            photoView.setImageResource(com.fanzhou.R.drawable.icon_user_head_portrait);
            return;
        }
        // URLs containing this marker are reformatted and requested as a 120 thumbnail. Any other
        // URL gets the 256x256 size parameters appended to its query.
        if (imgUrl.contains("avatar.example")) {
            imgUrl = ActivityUtils.formatUrl(imgUrl);
            imgUrl = ImageUrlUtils.getThumbnailUrl(imgUrl, 120);
        } else {
            imgUrl += (imgUrl.contains("?") ? "&" : "?") + "w=" + 256 + "&h=" + 256;
        }
        // The default portrait is passed again as the fallback image for the loader.
        ActivityUtils.loadImage(getContext(), imgUrl, photoView, com.fanzhou.R.drawable.icon_user_head_portrait);
    }


    /**
     * tag is a drawable resource id. An empty name or targ leaves that text as inflated, and
     * lineState is a View visibility constant. Each call reattaches this fragment as the row's
     * click listener.
     */
    private void setupMenuItem(RelativeLayout parent, int tag, String name, String targ, int lineState) {
        ImageView Ivtag = parent.findViewById(com.fanzhou.R.id.ivTag);
        TextView Tvname = parent.findViewById(com.elnoren.files.R.id.tvTitle);
        TextView Tvtarg = parent.findViewById(R.id.tvArrow);
        View iv_line = parent.findViewById(R.id.vLine);
        Ivtag.setImageResource(tag);
        if (!StringUtils.isEmpty(name)) {
            Tvname.setText(name);
        }
        if (!StringUtils.isEmpty(targ)) {
            Tvtarg.setText(targ);
        }
        iv_line.setVisibility(lineState);
        parent.setOnClickListener(this);
    }


    /**
     * Runs on every change of the visible flag, whether the tab is shown or hidden. It stops once
     * the host is finishing; otherwise it re-queries flowers for a logged-in account and redraws
     * the header.
     */
    @Override
    public void onVisibleChanged(boolean visible) {
        if (isFinishing()) {
            return;
        }
        if (!AccountManager.getInstance().isNotLoggedIn()) {
            loadUserFlowers();
        }
        refreshUserInfo();
    }

    /**
     * The free width is the screen width minus 52dp, 42dp and two 15dp margins, that is screen
     * minus 124dp. At 1080px and density 3.0 that is 708px. If name plus stats is wider, the stats
     * move below the name; otherwise they sit to its right, centred vertically.
     */
    private void adjustNameLayout() {
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int nameWidth = measureViewWidth(nameView);
        int statisWidth = measureViewWidth(userDataView);
        if (screenWidth - DisplayUtils.dp2px(getContext(), 52) - DisplayUtils.dp2px(getContext(), 42)
                - DisplayUtils.dp2px(getContext(), 15) * 2 < nameWidth + statisWidth) {
            // 宽度不够时统计信息显示在名字下方
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Fresh params replace any rules the name view had from the layout XML.
            nameView.setLayoutParams(lp);
            RelativeLayout.LayoutParams statisLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            statisLp.addRule(RelativeLayout.BELOW, nameView.getId());
            // The -5 is in raw pixels, not dp, and pulls the stats up toward the name.
            statisLp.topMargin = -5;
            userDataView.setLayoutParams(statisLp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
            lp.addRule(RelativeLayout.CENTER_VERTICAL, nameView.getId());
            lp.topMargin = 0;
            userDataView.setLayoutParams(lp);
        }
    }

    /**
     * UNSPECIFIED specs let the view report its full desired width with no limit, and this works
     * before any layout pass has run.
     */
    private int measureViewWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    /**
     * Runs before onCreateView, which relies on both presenters already existing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        profilePresenter = new ContactEventListener();
        userFlowerPresenter = UserFlowerPresenter.getInstance();
        viewModel = ViewModelProviders.of(this).get(MineViewModel.class);
    }

    /**
     * Undoes the EventBus and AccountManager registrations made in onCreateView, in the same
     * pairing.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(this);
        AccountManager.getInstance().removeAccountCallback(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onBackTop(ScrollTopEvent event) {
        // Only ScrollTopEvent type 2 scrolls this page, and only after scrollView has been bound.
        if (event.getType() == 2 && scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Subscribe
    public void onUpdateConfig(ConfigUpdateEvent entry) {
        // Rebuilding the menu lets changed AppConfig flags take effect without recreating the
        // view.
        refreshMenu();
    }

    /**
     * On logout the header returns to the logged-out state and the stats are hidden. On login the
     * header, flowers and cached profile are all reloaded, without showing the dialog.
     */
    AccountListener accountStateListener = new AccountListenerAdapter() {
        @Override
        public void onLogout() {
            Logger.log("person center logout complete");
            refreshUserInfo();
            updateFlowerStats(null);
        }

        @Override
        public void onLogin() {
            refreshUserInfo();
            loadUserFlowers();
            profilePresenter.loadProfile(getContext(), new ProfileLoadCallback(false));
        }
    };
    /**
     * An account change only redraws the name, avatar and QR icon; flowers and profile are not
     * reloaded here.
     */
    AccountCallback accountLoginListener = new AccountCallback() {
        @Override
        public void onAccountChanged() {
            refreshUserInfo();
        }
    };

    private void openSchedule() {
        // The schedule opens from onAuthorized, so it is reached only through an authorized
        // account.
        AccountManager.getInstance().requireLogin(MineFragment.this, new AuthCallback() {
            @Override
            public void onAuthorized() {
                ScheduleManager.openSchedule(MineFragment.this.getContext());
            }
        });
    }

    /**
     * The badge shows only for positive counts. It is called from onResume, after onCreateView has
     * bound unreadCountView.
     */
    private void refreshUnreadCount() {
        int count = ScheduleManager.getUnreadCount(getContext());
        if (count > 0) {
            unreadCountView.setText(count + "");
            unreadCountView.setVisibility(View.VISIBLE);
        } else {

            unreadCountView.setVisibility(View.GONE);
        }
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * 打开资源界面
     */
    private void openResource() {
        // ResourceActivity receives a nested Bundle under "args" with isShowBackBtn set to true.
        Intent intent = new Intent(getActivity(), ResourceActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", args);
        getActivity().startActivity(intent);
    }

    /**
     * 展示个人信息
     */
    private void showProfileDialog() {
        // Without a cached profile, this loads one with ProfileLoadCallback(true). That callback
        // calls this method again once the profile arrives and the fragment is still visible, and
        // the second pass finds userProfile set and shows the reused dialog.
        AccountManager.getInstance().requireLogin(this, new AuthCallback() {
            @Override
            public void onAuthorized() {
                if (userProfile == null) {
                    profilePresenter.loadProfile(getContext(), new ProfileLoadCallback(true));
                    return;
                } else {
                    if (profileDialog == null) {
                        profileDialog = new ProfileDialog(getContext());
                    }
                    profileDialog.bindProfile(userProfile);
                    if (!profileDialog.isShowing()) {
                        profileDialog.show();
                    }
                }
            }
        });
    }


    /**
     * 跳转到编辑个人信息界面
     */
    private void editMyInfo() {
        // When logged out, this only starts login; the edit screen opens only when the account is
        // already logged in.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().toLogin();
        } else {
            Intent intentMyInfoEdit = new Intent(getContext(), MyInfoEditActivity.class);
            startActivity(intentMyInfoEdit);
        }
    }

    /**
     * 打开个人空间
     */
    private void openMyProfile() {
        // Navigates with an empty Bundle, so MyProfileActivity gets no arguments from here.
        Bundle bundle = new Bundle();
        ActivityNavigator.navigate(getActivity(), MyProfileActivity.class, bundle);
    }

    /**
     * 打开书架
     */
    private void openBookshelf() {
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().toLogin();
        } else {
            BookshelfActivity.startBookshelf(getActivity(), getString(R.string.mine_bookshelf));
        }
    }

    /**
     * 打开课程
     */
    private void openCourse() {
        AccountManager.getInstance().requireLogin(this, new AuthCallback() {
            @Override
            public void onAuthorized() {
                FlowerNavigator.open(getActivity(),0);
            }
        });
    }

    /**
     * 打开空间
     */
    private void openNote() {
        // The note row opens MyProfileActivity, going through requireLogin first when logged out.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().requireLogin(MineFragment.this, new AuthCallback() {
                @Override
                public void onAuthorized() {
                    openMyProfile();
                }
            });
        } else {
            openMyProfile();
        }
    }


    /**
     * 打开云盘
     */
    private void openCloudDisk() {
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().requireLogin(this, new AuthCallback() {
                @Override
                public void onAuthorized() {
                    launchCloudDisk();
                }
            });
        } else {
            launchCloudDisk();
        }
    }

    /**
     * 启动云盘
     */
    private void launchCloudDisk() {
        CloudParams cloudParams = new CloudParams();
        cloudParams.setFolderEnable(1);
        cloudParams.setTitleClickAble(0);
        cloudParams.setCloudType(0);
        // The cloud-disk entry point is looked up by interface through ARouter and launched with
        // the three CloudParams values set above.
        ICloudDiskService iCloudDiskService = ARouter.getInstance().navigation(ICloudDiskService.class);
        iCloudDiskService.launch(getActivity(), cloudParams);
    }

    /**
     * 打开设置
     */
    private void openAppSetting() {
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().toLogin();
        } else {
            Intent intent = new Intent(getActivity(), AppSettingActivity.class);
            Bundle args = new Bundle();
            // The invite code is passed only when a profile is cached; otherwise "args" holds no
            // myInviteCode key.
            if (userProfile != null)
                args.putString("myInviteCode", userProfile.getInviteCode());
            intent.putExtra("args", args);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 打开加入的群组
     */
    private void openGroup() {
        // The group screen starts only from onAuthorized.
        AccountManager.getInstance().requireLogin(MineFragment.this, new AuthCallback() {
            @Override
            public void onAuthorized() {
                Intent intent = new Intent(getActivity(), HomeGroupContainerActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void openResSubject(){
        AccountManager.getInstance().requireLogin(MineFragment.this, new AuthCallback() {
            @Override
            public void onAuthorized() {
                ResSubjectActivity.start(getActivity());
            }
        });
    }

    private void openUrl(String url) {
        // An empty title leaves the WebViewerParams title unset.
        openWebViewer(url, "");
    }

    /**
     * 登录后在网页中打开链接
     */
    private void openWebViewer(final String url, final String title) {
        AccountManager.getInstance().requireLogin(this, new AuthCallback() {
            @Override
            public void onAuthorized() {
                // Built inside onAuthorized, so the viewer starts only once login is satisfied.
                // The params travel under the extra key "webViewerParams" with toolbar type 2.
                WebViewerParams params = new WebViewerParams();
                if (!StringUtils.isEmpty(title)) {
                    params.setTitle(title);
                }
                params.setToolbarType(2);
                params.setUrl(url);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                getActivity().startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MineFragment.class.getName(), "com.elnoren.mobile.main.branch.MineFragment");
        super.onResume();
        // Rereads the schedule's unread count each time the tab resumes.
        refreshUnreadCount();
        NBSFragmentSession.fragmentSessionResumeEnd(MineFragment.class.getName(), "com.elnoren.mobile.main.branch.MineFragment");
    }

    @Override
    public void onClick(View view) {

        NBSActionInstrumentation.onClickEventEnter(view, this);

        // Taps within 500 ms of the previous one are dropped. The exit hook is called on both this
        // path and the normal path, so every enter is paired with an exit.
        if (CommonUtils.isFastClick(500)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Dispatch compares view references, so each row field must hold the exact view that
        // received setOnClickListener(this).
        if (view == topLayout) {
            //点击头部区域
            editMyInfo();
        } else if (view == qrCodeView) {
            showProfileDialog();
        } else if (view == purseLayout) {
            // 钱包入口不做处理
        }
        else if (view == createSubjectLayout) {
            //创建号的相关频道
            openResSubject();

        } else if (view == cloudDiskLayout) {
            //我的云盘
            openCloudDisk();
        } else if (view == settingLayout) {
            //我的设置
            openAppSetting();
        } else if (view == scheduleLayout) {
            openSchedule();
        } else if (view == noteLayout) {
            openNote();

        } else if (view == subscribeLayout) {
            //我的订阅号
            openResource();
        } else if (view == groupLayout) {
            //我的群聊
            openGroup();
        } else if (view == courseLayout) {
            //我的课程
            openCourse();
        } else if (view == bookshelfLayout) {
            //我的书架
            openBookshelf();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * showOnLoad separates a user-requested load, which may open the dialog or show an error toast
     * while visible, from a background refresh, which only updates the cache.
     */
    private class ProfileLoadCallback implements ContactEventListener.ProfileCallback {
        private boolean showOnLoad;

        public ProfileLoadCallback(boolean show) {
            this.showOnLoad = show;
        }

        @Override
        public void onProfileLoaded(UserProfile profile) {
            if (profile != null)
                userProfile = profile;
            if (showOnLoad && isVisible() && userProfile != null)
                showProfileDialog();
        }

        @Override
        public void onProfileError(String message) {
            // A failed background refresh is silent and leaves any cached profile in place.
            if (showOnLoad && isVisible())
                ToastUtils.show(getActivity(), message);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the matching end hook runs after it, the same
        // bracketing used by the other lifecycle overrides.
        NBSTraceEngine.startTracingInFragment(MineFragment.class.getName());

        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MineFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MineFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MineFragment.class.getName(), "com.elnoren.mobile.main.branch.MineFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MineFragment.class.getName(), "com.elnoren.mobile.main.branch.MineFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MineFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
