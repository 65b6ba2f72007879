/*
 * Builds the home page: a header with a search entry, a tab strip over a non-swipeable pager of
 * record fragments, and floating write-note and back-to-top buttons. Once the views are bound, it
 * registers for bus events and wires the view model's live data. Recommend-ad data drives whether
 * search is shown, and command codes rebuild or refresh the tabs. For a signed-in non-guest, tabs
 * are loaded from the config manager's config. Page selection, to-top state events and tab loads
 * all end by recomputing both floating buttons from the current tab's show-to-top flag. The host
 * calls onTabSelected to load lazily, open unit selection or reload tabs, and dataLoaded tracks
 * whether tabs were loaded for the current view.
 */
package home.mainpage;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageHeader;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageTabLayout;
import com.android.common.utils.CommonUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.config.AppConfig;
import app.base.util.ActivityUtils;
import app.util.insets.InsetsProvider;
import app.util.insets.WindowInsetsHost;
import app.core.mobile.base.BaseFragment2;
import app.core.mobile.chat.ChatConstants;
import app.core.mobile.note.NoteBookLoader;
import app.core.mobile.study.event.UpdateConfigEvent;
import e.g.v.l2.homeapi.InviteCodeHelper;
import mainpage.tabs.MainPageTabAdapter;
import app.core.mobile.study.home.mainpage.event.ToTopStateEvent;
import app.core.mobile.study.home.mainpage.unit.UnitSelectFragment;
import app.core.mobile.study.home.record.base.BaseRecordFragment;
import app.core.common.base.AppContext;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.base.util.StringUtils;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 首页---fragment
 */
@NBSInstrumented
public class MainPageFragment extends BaseFragment2 implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    public AppBarLayout appBarLayout;
    public ImageView writeNoteButton;
    public HomePageFloatButton toTopButton;
    public HomePageHeader header;
    public MainPageTabLayout tabLayout;
    public NoScrollViewPager viewPager;
    public MainPageTabAdapter pagerAdapter;

    /**
     * Snapshot of AppConfig.configStatus taken in checkLoginState; onReceiveUpdateConfigEvent
     * compares it with the live value so that ads are requested once the status moves off 0.
     */
    public int cachedStatus;   // 缓存的配置状态
    public MainPageViewModel viewModel;
    /**
     * True once tabs have been loaded for the current view; cleared in onDestroyView so that
     * onTabSelected(0) loads again after the view is rebuilt.
     */
    public boolean dataLoaded;

    /**
     * Handles codes from the view model's command live data; null and unknown codes are ignored,
     * and any exception while rebuilding tabs is printed instead of escaping the observer
     * callback.
     */
    public final Observer<Integer> configObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer code) {
            if (code == null) return;
            try {
                // 257：重新加载标签页；258：更新标签列表
                if (code == 257) {
                    loadTabs();
                } else if (code == 258) {
                    // Code 258 only swaps the tab list inside the existing adapter; when the
                    // config or its list is missing, the pager keeps its old tabs.
                    MainPageConfig config = viewModel.getConfig();
                    if (config != null && config.list != null) {
                        pagerAdapter.updateTabs(config.list);
                        tabLayout.refreshTabs();
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // The newly selected tab is refreshed first, then both floating buttons are
            // recomputed, because both read that tab's show-to-top flag.
            triggerTabUpdate();
            updateToTopButton();
            updateWriteNoteButton();
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    public final Observer<RecommendAdsData> recommendAdsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData data) {
            // 处理搜索显示控制
            if (header != null && data != null) {
                // An isSearch of 1 shows the search entry and any other value hides it; null data
                // or an unbound header leaves the header unchanged.
                header.setSearchVisible(data.isSearch == 1);
            }
        }
    };
    public final HomePageHeader.OnHomeHeaderClickListener searchClickListener = new HomePageHeader.OnHomeHeaderClickListener() {
        @Override
        public void onSearchClick() {
            MobclickAgent.onEvent(AppContext.getInstance().getContext(), "home-search");
            // Falls back to a fixed search page when no ad data has arrived or its searchUrl is
            // empty.
            RecommendAdsData data = viewModel.getRecommendAds();
            if (data != null && !StringUtils.isEmpty(data.searchUrl)) {
                MainWebSearchActivity.start(getContext(),
                        getString(R.string.string_home_search_information),
                        data.searchUrl);
            } else {
                MainWebSearchActivity.start(getContext(),
                        getString(R.string.string_home_search_information),
                        "https://m.search.example/mobile/searchbox");
            }
        }
    };

    /**
     * Ads are requested only for a non-guest with a non-zero status; for example, status 0 skips
     * the request, and a later UpdateConfigEvent that sees a non-zero status calls this again.
     */
    private void checkLoginState() {
        cachedStatus = AppConfig.configStatus;
        boolean isTourist = AccountManager.getInstance().isGuest() || cachedStatus == 0;
        if (!isTourist) {
            viewModel.requestRecommendAds();
        }
    }

    /**
     * Called from onViewCreated after every view field is bound; it builds a fresh adapter each
     * time the view is created, so tab state lives with the view.
     */
    private void setupViews() {
        // 头部搜索
        header.setZhizhenVisible(true);
        header.setTitle(getString(R.string.string_home_search_information));

        // 设置内容切换
        viewPager.setNoScroll(true);
        // Keeps up to six pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(6);
        pagerAdapter = new MainPageTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // 监听接口变化
        viewModel.getRecommendAdsLiveData().observe(this, recommendAdsObserver);
        viewModel.getCommandLiveData().observe(this, configObserver);

        // 已登录账号时加载数据
        if (!AccountManager.getInstance().isGuest()) {
            checkLoginState();
            loadTabs();
            updateHeaderVisibility();
            dataLoaded = true;
        }
    }

    /**
     * 触发加载tab内的数据
     */
    private void triggerTabUpdate() {
        int position = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter.getItem(position);
        MainPageTab tab = pagerAdapter.getTab(position);
        // Only record fragments with a tab take part, and the view model is told which one is
        // current. The first selection just marks the tab initialized; later selections refresh it
        // when canRefresh allows. For example, selecting a tab, leaving and returning gives one
        // refresh.
        if (tab != null && fragment instanceof BaseRecordFragment) {
            viewModel.setCurrentFragment(fragment);
            BaseRecordFragment recordFragment = (BaseRecordFragment) fragment;
            if (tab.isInitialize() && recordFragment.canRefresh()) {
                recordFragment.refresh();
            }
            tab.setInitialize(true);
        }
    }

    /**
     * 登录后同步头部搜索栏的显示状态
     */
    private void updateHeaderVisibility() {
        boolean isTourist = AccountManager.getInstance().isGuest();
        if (isTourist) {
            return;
        }
        MainPageConfig config = viewModel.getConfig();
        if (header == null || config == null) {
            return;
        }
        // Copies the flag from the config manager's current config into the view model's config
        // before applying it; a value of 1 shows the zhizhen part of the header and any other
        // value hides it.
        config.showHp_zhizhen = MainPageConfigManager.getConfig().showHp_zhizhen;
        header.setZhizhenVisible(config.showHp_zhizhen == 1);
    }

    /**
     * 加载标签页
     */
    private void loadTabs() {
        // Re-reads the config manager's config into the view model on every call, then builds the
        // fragments for its tabs.
        viewModel.setConfig(MainPageConfigManager.getConfig());
        List<MainPageTab> tabs = viewModel.getTabs();
        List<BaseRecordFragment> fragments = viewModel.createFragments(tabs);
        // Single-page mode requires exactly one tab that is the recommend tab; for example, two
        // tabs, or one non-recommend tab, keep the tab strip visible and the header in multi-page
        // mode.
        boolean singlePage = tabs.size() == 1 && MainPageConfigManager.isRecommendTab(tabs.get(0));
        header.setMultiPage(!singlePage);
        // 单个页面时不显示标签栏
        tabLayout.setVisibility(!singlePage ? View.VISIBLE : View.GONE);
        pagerAdapter.setData(fragments, tabs);
        tabLayout.refreshTabs();

        viewPager.setCurrentItem(0);
        // The first tab is marked initialized here, so a later selection of it refreshes it
        // through triggerTabUpdate instead of only marking it.
        MainPageTab tab = pagerAdapter.getTab(0);
        if (tab != null) {
            tab.setInitialize(true);
        }

        updateToTopButton();
        updateWriteNoteButton();
        // 记录当前主页模式：多页为 2，单页为 1
        MainPageConfigManager.setPageMode(!singlePage ? 2 : 1);
    }

    /**
     * Hides the button at once, then clears the current tab's show-to-top flag and posts a to-top
     * event tagged with the page kind (attention, micro-read or record); for any other fragment
     * type, only the button is hidden.
     */
    private void handleToTopClick() {
        if (toTopButton != null) {
            toTopButton.setVisibility(View.GONE);
        }
        int position = viewPager.getCurrentItem();
        Fragment current = pagerAdapter.getItem(position);
        MainPageTab tab = pagerAdapter.getTab(position);
        if (current instanceof AttentionFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Attention));
        } else if (current instanceof MainPageMicroReadFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.MicroRead));
        } else if (current instanceof MainPageRecordFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Record));
        }
    }

    private void resetAppBarOffset() {
        // The cast assumes the app bar sits directly in a CoordinatorLayout. An offset of 0 is the
        // fully expanded position, and the setter is skipped when already there.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior behaviorObj = (AppBarLayout.Behavior) behavior;
            if (behaviorObj.getTopAndBottomOffset() != 0) {
                behaviorObj.setTopAndBottomOffset(0);
            }
        }
    }

    private void updateToTopButton() {
        int position = viewPager.getCurrentItem();
        MainPageTab tab = pagerAdapter.getTab(position);
        // Shows only when the current tab exists and its show-to-top flag is set.
        int visible = tab != null && tab.isShowToTop() ? View.VISIBLE : View.GONE;
        toTopButton.setVisibility(visible);
    }

    private void updateWriteNoteButton() {
        int position = viewPager.getCurrentItem();
        MainPageTab tab = pagerAdapter.getTab(position);
        // Requires the tab to allow notes and its show-to-top flag to be clear, so this button is
        // hidden whenever the to-top button is shown.
        boolean visible = MainPageConfigManager.canWriteNote(tab) && !tab.isShowToTop();
        writeNoteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void openNoteEditor() {
        // The application context is captured for the background load, so the worker does not hold
        // on to the activity.
        final Context context = getContext().getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<NoteBook>() {
            @Override
            public NoteBook doInBackground() {
                NoteBookLoader noteBookLoader = new NoteBookLoader(context);
                return noteBookLoader.load();
            }
        }).setCallback(new TaskCallback<NoteBook>() {
            @Override
            public void onComplete(NoteBook result) {
                // The load finishes asynchronously and the activity may be gone by then; in that
                // case the result is dropped and no editor opens.
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }

                Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("noteBook", result);
                intent.putExtra("useNewEditor", true);
                intent.putExtra("isSaveDraft", true);
                intent.putExtra(ChatConstants.EXTRA_TYPE, ChatConstants.TYPE_DEFAULT);
                MainPageFragment.this.startActivity(intent);
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                Toast.makeText(getActivity(), "笔记本加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static MainPageFragment newInstance() {
        return new MainPageFragment();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Rapid repeat taps are dropped; the exit hook still runs, so the click instrumentation's
        // enter and exit stay paired.
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_write_note) {
            openNoteEditor();
        } else if (id == R.id.iv_to_top) {
            // The app bar is reset before the to-top event, so the header returns together with
            // the content.
            resetAppBarOffset();
            handleToTopClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment and created before any view exists, so
        // setupViews and the observers can use it.
        viewModel = ViewModelProviders.of(this).get(MainPageViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment", container);
        View inflate = inflater.inflate(R.layout.fragment_main_page2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
        return inflate;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; EventBus rejects registering the same
        // subscriber twice, so a rebuilt view would fail without this.
        dataLoaded = false;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveToTopStateEvent(ToTopStateEvent event) {
        // Applies the flag to whichever tab is current when the event arrives, then recomputes
        // both buttons.
        int position = viewPager.getCurrentItem();
        MainPageTab tab = pagerAdapter.getTab(position);
        if (tab != null) {
            tab.setShowToTop(event.showToTop);
        }
        updateToTopButton();
        updateWriteNoteButton();
    }

    @Subscribe
    public void onReceiveUpdateConfigEvent(UpdateConfigEvent event) {
        // Guests ignore config updates. For signed-in users, the header flag is re-synced and the
        // view model is reset. Ads are requested again only when the cached status was 0 and the
        // live one is not; for example, 0 to 2 calls checkLoginState, but 1 to 2 does not.
        boolean isTourist = AccountManager.getInstance().isGuest();
        if (isTourist) {
            return;
        }
        updateHeaderVisibility();
        // 重置数据
        viewModel.reset();
        if (cachedStatus == 0 && AppConfig.configStatus != 0) {
            checkLoginState();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        appBarLayout = (AppBarLayout) view.findViewById(R.id.ab_layout_main_page);
        writeNoteButton = (ImageView) view.findViewById(R.id.iv_write_note);
        toTopButton = (HomePageFloatButton) view.findViewById(R.id.iv_to_top);
        header = (HomePageHeader) view.findViewById(R.id.search_main_page);
        tabLayout = (MainPageTabLayout) view.findViewById(R.id.indicator_main_page);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_main_page);

        writeNoteButton.setOnClickListener(this);
        toTopButton.setOnClickListener(this);
        header.setOnHomeHeaderClickListener(searchClickListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        EventBus.getDefault().register(this);
        setupViews();
    }

    /**
     * Position 0 loads tabs when they are not yet loaded for this view or the adapter has no
     * fragments. Position 1 either lazily loads the unit fragment in single-recommend mode or
     * pushes the unit selection screen. Position 2 reloads tabs only in multi-page mode while the
     * mode is unlocked.
     */
    public void onTabSelected(int position) {
        if (position == 0) {
            if (!dataLoaded || !pagerAdapter.hasFragments()) {
                // 已登录账号时加载数据
                if (!AccountManager.getInstance().isGuest()) {
                    checkLoginState();
                    loadTabs();
                    updateHeaderVisibility();
                    dataLoaded = true;
                }
            }
        } else if (position == 1) {
            InviteCode computed = InviteCodeHelper.getInviteCode(getContext());
            // A matching fixed unit code ends the call before any unit loading or selection.
            boolean companyUnitCode = computed != null && Objects.equals(computed.getDwcode(), "000000");
            if (companyUnitCode) {
                return;
            }
            boolean singleRecommend = pagerAdapter != null &&
                    pagerAdapter.getCount() == 1 &&
                    MainPageConfigManager.isRecommendTab(pagerAdapter.getTab(0));
            if (singleRecommend) {
                Fragment current = pagerAdapter.getItem(0);
                // The isAdded check keeps the lazy load from reaching a fragment that is not
                // attached yet.
                if (current.isAdded() && current instanceof MainPageUnitFragment) {
                    MainPageUnitFragment fragment = (MainPageUnitFragment) current;
                    fragment.onLazyLoad();
                }
            } else {
                // The selection screen is pushed only when the hosting context provides insets
                // handling; otherwise this branch does nothing.
                if (getContext() instanceof InsetsProvider && getContext() instanceof WindowInsetsHost) {
                    InsetsProvider provider = (InsetsProvider) getContext();
                    provider.getInsetsModel().pushFragment(UnitSelectFragment.newInstance());
                }
            }
        } else if (position == 2
                && MainPageConfigManager.getPageMode() == 2
                && !MainPageConfigManager.isPageModeLocked()) {
            loadTabs();
        }
    }

    /**
     * The lifecycle overrides below only wrap the superclass call in fragment-session tracing
     * hooks.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
