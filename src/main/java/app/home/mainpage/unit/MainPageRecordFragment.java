/*
 * Runs the home page's record tab: a nested parent RecyclerView whose rows are recorded resource
 * logs, with a search header and two footers, an inline tab indicator and an active-tab view.
 * onViewCreated binds the views, registers for EventBus events and calls initData, which builds
 * the header, footers and adapter, subscribes the LiveData observers, then requests ads and tabs.
 * onResume and refresh events reload the logs. Swipe-menu and dialog actions call the record view
 * model and reload the list when its LiveData reports success. Scroll callbacks drive the
 * back-to-top button and a floating copy of the tab indicator.
 */
package app.home.mainpage.unit;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageHeader;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveView2;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageActiveViewModel;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageRecordViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.LinearLayoutManagerCompat;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedParentRecyclerView;
import com.elnoren.mobile.study.home.record.CommonUseRecordActivity;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.config.AppConfig;
import app.core.common.base.AppContext;
import app.core.common.base.BaseFragment;
import app.core.common.base.ConfirmDialog;
import app.core.common.ui.ToastUtils;
import app.core.common.util.DisplayUtils;
import app.core.common.util.StringUtils;
import app.core.study.home.config.ConfigUpdateEvent;
import e.g.v.l2.homeapi.InviteCodeHelper;
import app.core.study.home.main.event.RecordRefreshEvent;
import app.core.study.home.main.mainpage.record.RecordResultObserver;
import app.core.study.home.main.mainpage.record.RecordUtils;
import app.core.study.home.main.mainpage.state.ToTopStateEvent;
import app.core.feature.study.home.mainpage.unit.record.RecordAdapter;
import app.core.study.home.main.record.action.RecordActionHelper;
import app.util.insets.InsetsProvider;
import app.util.insets.WindowInsetsHost;
import app.widget.swipemenu.ItemClickListener;
import app.widget.swipemenu.ItemLongClickListener;
import app.widget.swipemenu.ItemMenuClickListener;
import app.widget.swipemenu.SwipeMenu;
import app.widget.swipemenu.SwipeMenuBridge;
import app.widget.swipemenu.SwipeMenuCreator;
import app.widget.swipemenu.SwipeMenuItem;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment itself handles item clicks and swipe-menu clicks. Every other callback is a final
 * field, so it exists before onViewCreated or initViews registers it.
 */
@NBSInstrumented
public class MainPageRecordFragment extends BaseFragment implements ItemClickListener, ItemMenuClickListener  {
    public NBSTraceUnit traceUnit;
    /**
     * Bound in onViewCreated, so any method that touches the list needs the view to exist.
     */
    private NestedParentRecyclerView recordList;
    /**
     * Created in initViews and read on every scroll by updateToTopVisibility.
     */
    public LinearLayoutManagerCompat recordLayoutManager;
    /**
     * Comes from the layout and is shown or hidden by onListScrolled. topIndicator is built in
     * code and added to the list as a footer.
     */
    public MainPageIndicator floatIndicator;
    public MainPageIndicator topIndicator;
    private MainPageActiveView2 activeView;
    private HomePageHeader header;
    public View toTopView;
    private MainPageRecordViewModel recordViewModel;
    private MainPageActiveViewModel activeViewModel;
    /**
     * Holds the last AppConfig.homeConfigState seen, so onReceiveUpdateConfigEvent can detect a
     * change from 0 to non-zero.
     */
    public int configState;
    /**
     * Main-looper handler that delays the stick and clear actions by 200 ms, after the swipe menu
     * has been told to close.
     */
    public Handler h = new Handler(Looper.getMainLooper());
    private RecordAdapter recordAdapter;
    /**
     * Set true whenever tabs are requested. While it is true, onPageSelected(0) skips reloading.
     * It is reset only in onDestroyView.
     */
    public boolean isNeedRefresh;

    public static MainPageRecordFragment newInstance() {
        MainPageRecordFragment fragment = new MainPageRecordFragment();
        return fragment;
    }

    /**
     * Replaces the adapter's rows with each new log list. recordAdapter is assigned in initViews,
     * which initData runs before observeViewModels.
     */
    public final Observer<List<ResourceLog>> logsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable final List<ResourceLog> logs) {
            recordAdapter.setItems(logs);
        }
    };

    /**
     * Null data or a missing header is ignored. Otherwise the search bar is shown only when
     * isSearch equals 1.
     */
    public final Observer<RecommendAdsData> adsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable final RecommendAdsData recommendAdsData) {
            if (header != null && recommendAdsData != null) {
                header.showSearchBar(recommendAdsData.isSearch == 1);
            }
        }
    };

    public final Observer<List<MainActiveTab>> activeObserver = new Observer<List<MainActiveTab>>() {
        @Override
        public void onChanged(@Nullable final List<MainActiveTab> activeList) {
            if (activeView != null) {
                activeView.setData(activeList);
            }
        }
    };

    /**
     * Jumps the list to position 0, then posts a to-top event tagged with the Record origin. The
     * two instrumentation calls bracket the handler.
     */
    public final View.OnClickListener toTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            recordList.scrollToPosition(0);
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Record));
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Each scroll of the parent list re-checks whether the back-to-top button should show.
     */
    public final RecyclerView.OnScrollListener recordScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateToTopVisibility();
        }
    };
    /**
     * Scrolls of the nested child list reach onListScrolled with only their vertical delta.
     */
    public final NestedParentRecyclerView.OnChildScrollListener childScrollListener = new NestedParentRecyclerView.OnChildScrollListener() {
        @Override
        public void onChildScrolled(NestedChildRecyclerView recyclerView, int dx, int dy) {
            onListScrolled(dy);
        }
    };

    public final RecordAdapter.RecordActionListener recordAdapterListener = new RecordAdapter.RecordActionListener() {
        // Runs when the adapter binds the active row. If tabs are already loaded, the active view
        // refreshes its list. If no tab load has happened, tabs are requested. In any other tab
        // state nothing is done.
        @Override
        public void onBindActive() {
            if (activeViewModel.isTabStateLoaded()) {
                hideActiveFloat();
            } else if (activeViewModel.isTabStateNone()) {
                markPendingRefresh();
            }
        }

        @Override
        public void onRecentMoreClick() {
            RecentRecordActivity.start(getActivity(), 0);
        }

        @Override
        public void onCommonUseClick() {
            CommonUseRecordActivity.start(getActivity());
        }

        @Override
        public void onRecordManageClick(ResourceLog record) {
            // The manager screen opens only for records in the manager catalog. Other records
            // ignore the click.
            if (RecordUtils.isManagerCatalog(record.getCataid())) {
                RecordManagerActivity.start(getActivity());
            }
        }

        @Override
        public void onRecordTopClick(ResourceLog record) {
            setRecordTop(record);
        }
    };

    /**
     * A long press opens the manager screen only for stuck records (top sign above 0). A null
     * record or an unstuck record does nothing.
     */
    public final ItemLongClickListener itemLongClickListener = new ItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int pos) {
            ResourceLog record = recordAdapter.getItem(pos);
            if (record != null && record.getTopSign() > 0) {
                RecordManagerActivity.start(getActivity());
            }
        }
    };

    /**
     * Guests return early and the flag stays unchanged. For others the flag is set before the tab
     * request, so onPageSelected sees it at once.
     */
    private void markPendingRefresh() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        isNeedRefresh = true;
        activeViewModel.loadTabs();
    }

    /**
     * Copies the current config state into configState first, even when returning early. Guests
     * and config state 0 stop there, so recommend ads are requested only with a non-zero config.
     */
    private void loadRecordsIfConfigured() {
        configState = AppConfig.homeConfigState;
        if (AccountManager.getInstance().isGuest() || configState == 0) {
            return;
        }
        recordViewModel.loadRecommendAds();
    }

    /**
     * Guests never load logs. The result reaches the adapter through logsObserver.
     */
    private void refreshRecords() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        recordViewModel.loadLogsWithHeader();
    }

    /**
     * The observers write into the header, active view and adapter, so the views are built first.
     * The ad and tab requests follow the subscriptions.
     */
    private void initData() {
        initViews();
        observeViewModels();
        loadRecordsIfConfigured();
        markPendingRefresh();
    }

    private void observeViewModels() {
        recordViewModel.getLogs().observe(this, logsObserver);
        recordViewModel.getAdsLiveData().observe(this, adsObserver);
        activeViewModel.getTabs().observe(this, activeObserver);
    }

    private void hideActiveFloat() {
        if (activeView != null) {
            activeView.refreshList();
        }
    }

    /**
     * Shows the button once the layout manager reports the list scrolled past the view model's
     * margin, and hides it (GONE) otherwise.
     */
    private void updateToTopVisibility() {
        if (recordLayoutManager.isScrolledBeyond(recordViewModel.getMargin())) {
            toTopView.setVisibility(View.VISIBLE);
        } else {
            toTopView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the header, then the footers. Adding topIndicator before activeView places the inline
     * indicator above the tab content.
     */
    private void initViews() {
        header = new HomePageHeader(getContext());
        header.setTitle(getString(R.string.string_home_search_information));
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setOnHomeHeaderClickListener(headerClickListener);
        header.setTitleVisible(true);
        // headerClickListener is a field initializer, so it is already set here even though it is
        // declared after this method.
        recordList.addHeaderView(header);

        topIndicator = new MainPageIndicator(getContext());
        topIndicator.setShowBottomDivider(true);
        topIndicator.setShowMoreButton(false);
        topIndicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recordList.addFooterView(topIndicator);

        activeView = new MainPageActiveView2(getContext());
        // The active view takes the full parent height instead of wrapping its content.
        activeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fragments the active view hosts are managed by this fragment's child manager, so they
        // follow this fragment's lifecycle.
        activeView.setFragmentManager(getChildFragmentManager());
        recordList.addFooterView(activeView);

        // The floating indicator gets the same two flags as topIndicator: more button off, bottom
        // divider on.
        floatIndicator.setShowMoreButton(false);
        floatIndicator.setShowBottomDivider(true);

        // Both indicators go to the active view, so either one can reflect the selected tab.
        activeView.setFloatIndicator(floatIndicator);
        activeView.setTopIndicator(topIndicator);

        recordLayoutManager = new LinearLayoutManagerCompat(getActivity(), LinearLayoutManagerCompat.VERTICAL, false);
        recordList.setLayoutManager(recordLayoutManager);
        recordList.initLoadMore();
        recordList.setAutoLoadMore(true);
        recordList.setSwipeMenuCreator(swipeMenuCreator);
        recordList.setOnItemClickListener(this);
        recordList.setOnItemMenuClickListener(this);
        recordList.setOnItemLongClickListener(itemLongClickListener);

        // The adapter is attached last, after the layout manager, swipe creator and click
        // listeners are in place.
        recordAdapter = new RecordAdapter(getContext());
        recordAdapter.setListener(recordAdapterListener);
        recordList.setAdapter(recordAdapter);
    }

    public final HomePageHeader.OnHomeHeaderClickListener headerClickListener = new HomePageHeader.OnHomeHeaderClickListener() {
        @Override
        public void onSearchClick() {
            // Logs an analytics event before opening search.
            MobclickAgent.onEvent(AppContext.getInstance().getContext(), "home-search");
            RecommendAdsData data = recordViewModel.getAdsData();
            // Uses the server-supplied search URL when the ads data has a non-empty one. Otherwise
            // it falls back to the built-in default address.
            if (data != null && !StringUtils.isEmpty(data.searchUrl)) {
                MainWebSearchActivity.start(getContext(), getString(R.string.string_home_search_information), data.searchUrl);
            } else {
                MainWebSearchActivity.start(getContext(), getString(R.string.string_home_search_information), "https://m.studyportal.example/mobile/searchbox");
            }
        }
    };

    // Shows the floating indicator while the inline one is partly scrolled out, hides it otherwise.
    private void onListScrolled(int dy) {
        // Example for an upward scroll (dy < 0) with a 40 px indicator: a top of -15 lies in [-40,
        // 0), so a hidden float is shown. A top of -50 means the inline one is fully off screen,
        // so it is left hidden.
        if (dy < 0) {
            int topIndicatorTop = topIndicator.getTop();
            if (floatIndicator.getVisibility() == View.GONE) {
                if (topIndicatorTop >= -topIndicator.getMeasuredHeight() && topIndicatorTop < 0) {
                    floatIndicator.show(true);
                }
            } else {
                // Once the inline indicator is fully back in view (top ≥ 0), the float is hidden
                // with false passed. A downward scroll hides it with true instead. dy == 0 changes
                // nothing.
                if (topIndicatorTop >= 0) {
                    floatIndicator.hide(false);
                }
            }
        } else if (dy > 0) {
            if (floatIndicator.getVisibility() == View.VISIBLE) {
                floatIndicator.hide(true);
            }
        }
    }

    /**
     * Logs an analytics event, then starts two independent requests.
     */
    private void setRecordTop(ResourceLog record) {
        MobclickAgent.onEvent(AppContext.getInstance().getContext(), "home_top");
        // A positive count shows the success toast and reloads the logs. A null or zero count does
        // nothing visible.
        recordViewModel.loadLogCount(record).observe(this, integer -> {
            if (integer != null && integer > 0) {
                ToastUtils.show(getContext(), R.string.string_home_setting_success);
                refreshRecords();
            }
        });
        // The info request's result is passed to a RecordResultObserver.
        recordViewModel.loadLogInfo(record).observe(this, new RecordResultObserver<>());
    }

    private void clearRecordTop(ResourceLog record) {
        // The top sign is read before the toggle request is issued. The follow-up detail request
        // runs only for records that were stuck (sign above 0).
        int topSign = record.getTopSign();
        recordViewModel.toggleTopSign(record).observe(this, aBoolean -> {
            // Reloads only on Boolean.TRUE. A null or false result leaves the list as it is.
            if (aBoolean == Boolean.TRUE) {
                refreshRecords();
            }
        });
        if (topSign > 0) {
            recordViewModel.loadLogDetail(record).observe(this, new RecordResultObserver<>());
        }
    }

    private void toggleRecordTop(ResourceLog record) {
        // Top sign 1 becomes 2 and 2 becomes 1; anything else is left alone.
        int topSign = record.getTopSign() == 1
                ? 2
                : record.getTopSign() == 2 ? 1 : 0;
        // Example: a record with sign 2 maps to 1. updateLogState(record, 1) reloads the list on
        // TRUE, and loadLogWithPosition(record, 1) goes to a result observer. Signs other than 1
        // and 2 map to 0 and send nothing.
        if (topSign > 0) {
            recordViewModel.updateLogState(record, topSign).observe(this, aBoolean -> {
                if (aBoolean == Boolean.TRUE) {
                    refreshRecords();
                }
            });
            recordViewModel.loadLogWithPosition(record, topSign).observe(this, new RecordResultObserver<>());
        }
    }

    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // One Paint is shared by the three item builders. Each builder resets its text size before
        // measuring.
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int pos) {
            // Only normal rows get menus. A sign-1 record gets one stick item. A sign-2 record
            // gets cancel-stick and then sort. Other signs get no top items. A delete item is
            // appended last when allowed. onItemMenuClick relies on this order of menu positions.
            if (recordAdapter.isNormalItem(pos)) {
                ResourceLog resourceLog = recordAdapter.getItem(pos);
                if (resourceLog.getTopSign() == 1) {
                    rightMenu.addMenuItem(createTopItem(resourceLog.getTopSign()));
                } else if (resourceLog.getTopSign() == 2) {
                    rightMenu.addMenuItem(createTopItem(resourceLog.getTopSign()));
                    rightMenu.addMenuItem(createSortItem());
                }

                if (RecordActionHelper.canDelete(resourceLog.getCataid(), resourceLog.getKey())) {
                    rightMenu.addMenuItem(createDeleteItem(R.string.public_delete_record));
                }
            }
        }

        public SwipeMenuItem createDeleteItem(@StringRes int titleId) {
            String title = getString(titleId);
            paint.setTextSize(DisplayUtils.sp2px(getContext(), 16));
            // The width is the title measured at 16 sp plus 20 dp of padding. Example: a 64 px
            // title on a density-3 screen gives 64 + 60 = 124 px.
            int width = (int) paint.measureText(title) + DisplayUtils.dp2px(getContext(), 20);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF3B30"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public SwipeMenuItem createTopItem(int topSign) {
            // Called only with 1 or 2. Sign 1 gets the stick title and anything else the
            // cancel-stick title.
            String title = topSign == 1 ? getString(R.string.common_stick) : getString(R.string.common_cancel_stick);
            paint.setTextSize(DisplayUtils.sp2px(getContext(), 16));
            int width = (int) paint.measureText(title) + DisplayUtils.dp2px(getContext(), 20);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#C4C9CC"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public SwipeMenuItem createSortItem() {
            // The sort title comes from a different resource package than the other titles.
            String title = getString(com.fanzhou.R.string.sort);
            paint.setTextSize(DisplayUtils.sp2px(getContext(), 16));
            int width = (int) paint.measureText(title) + DisplayUtils.dp2px(getContext(), 20);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF9500"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    @Override
    public void onItemClick(View itemView, int pos) {
        // Taps repeated within 200 ms are dropped.
        if (StringUtils.isFastClick(200L)) {
            return;
        }
        ResourceLog record = recordAdapter.getItem(pos);
        // Only records that RecordUtils.canOpen accepts are opened.
        if (RecordUtils.canOpen(record)) {
            RecordActionHelper.getInstance(getContext())
                    .open(getActivity(), this, record);
        }
    }

    @Override
    public void onItemMenuClick(SwipeMenuBridge menuBridge, int action) {
        // The record is looked up with the action value as the adapter index. A null record
        // ignores the click.
        ResourceLog resourceLog = recordAdapter.getItem(action);
        if (resourceLog != null) {
            // A record with sign 0 has no top items, so its only possible entry is delete, and any
            // click asks for confirmation.
            if (resourceLog.getTopSign() == 0) {
                confirmClearRecord(menuBridge, resourceLog);
            } else {
                // For stuck records, position 0 is the stick/cancel-stick item. Position 1 is
                // delete for sign 1 and sort for sign 2. Position 2 is delete for a sign-2 record.
                if (menuBridge.getPosition() == 0) {
                    menuBridge.closeMenu();
                    // The menu is told to close first, and the toggle runs 200 ms later on the
                    // main handler.
                    h.postDelayed(() -> toggleRecordTop(resourceLog), 200);
                } else if (menuBridge.getPosition() == 1) {
                    if (resourceLog.getTopSign() == 1) {
                        confirmClearRecord(menuBridge, resourceLog);
                    } else {
                        menuBridge.closeMenu();
                        RecordManagerActivity.start(getActivity());
                    }
                } else {
                    confirmClearRecord(menuBridge, resourceLog);
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons dismiss it. Both buttons close the
     * swipe menu, and only the positive one clears, 200 ms later.
     */
    private void confirmClearRecord(SwipeMenuBridge menuBridge, ResourceLog record) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(R.string.string_home_clear_record);
        dialog.setPositiveButton(R.string.string_home_clear, (dialog1, which) -> {
            menuBridge.closeMenu();
            h.postDelayed(() -> clearRecordTop(record), 200);
        });
        dialog.setNegativeButton(R.string.validate_listview_Cancel, (dialog1, which) -> {
            menuBridge.closeMenu();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageRecordFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this fragment and obtained here, before onViewCreated and
        // its listeners use them.
        recordViewModel = ViewModelProviders.of(this).get(MainPageRecordViewModel.class);
        activeViewModel = ViewModelProviders.of(this).get(MainPageActiveViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageRecordFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instrumentation begin and end calls bracket the inflation.
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.home.MainPageFragmentNew", container);
        // Inflated with attachToRoot false, so the caller attaches the view to the container.
        View view = inflater.inflate(R.layout.fragment_main_page_record_new, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.home.MainPageFragmentNew");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toTopView = view.findViewById(R.id.iv_to_top);
        recordList = view.findViewById(R.id.rv_main_record);
        floatIndicator = view.findViewById(R.id.view_float_indicator);
        // Scroll and click listeners are attached before initData builds the list content.
        recordList.addOnScrollListener(recordScrollListener);
        recordList.setOnChildScrollListener(childScrollListener);
        toTopView.setOnClickListener(toTopClickListener);
        // Registration is paired with the unregister in onDestroyView, so events arrive only while
        // the view exists.
        EventBus.getDefault().register(this);
        initData();
    }

    /**
     * Page 0 reloads ads and tabs unless a tab refresh is already pending.
     */
    public void onPageSelected(int pos) {
        if (pos == 0) {
            if (!isNeedRefresh) {
                loadRecordsIfConfigured();
                markPendingRefresh();
            }
        } else {
            InviteCode code = InviteCodeHelper.getInviteCode(getContext());
            // Returns early when the invite code's dwcode equals a fixed code value. Otherwise
            // MainPageUnitFragment is pushed only if the context implements both insets
            // interfaces.
            if (code != null && Objects.equals(code.getDwcode(), "000000")) {
                return;
            }
            if (getContext() instanceof InsetsProvider && getContext() instanceof WindowInsetsHost) {
                ((InsetsProvider) getContext()).getInsetsModel().push(MainPageUnitFragment.newInstance());
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.home.MainPageFragmentNew");
        super.onResume();
        // The logs are reloaded on every resume, including the first one after onViewCreated.
        refreshRecords();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.home.MainPageFragmentNew");
    }

    @Override
    public void onDestroyView() {
        // Clears the pending flag and stops EventBus delivery before the view is torn down.
        isNeedRefresh = false;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveRecordRefresh(RecordRefreshEvent event) {
        // Only events that carry needRefresh reload the logs. Null events are ignored.
        if (event != null && event.needRefresh) {
            refreshRecords();
        }
    }

    @Subscribe
    public void onReceiveToTopStateEvent(ToTopStateEvent event) {
        if (event != null) {
            // Lets other components show or hide the back-to-top button directly.
            toTopView.setVisibility(event.show ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe
    public void onReceiveUpdateConfigEvent(ConfigUpdateEvent event) {
        // Ads load only on a change from 0 to non-zero. For example, with configState 0 and the
        // config now 2, the ads load once, and later updates only record the new state.
        if (configState == 0 && AppConfig.homeConfigState != 0) {
            loadRecordsIfConfigured();
        }
        configState = AppConfig.homeConfigState;
    }

    @Override
    public void onPause() {
        // Reports the pause to instrumentation before the base pause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageRecordFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        // Instrumentation start calls bracket the base onStart.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(MainPageRecordFragment.class.getName(),
                        "com.elnoren.mobile.study.home.mainpage2.home.MainPageFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.home.MainPageFragmentNew");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to instrumentation before the base class records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageRecordFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
