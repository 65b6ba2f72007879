/*
 * Shows the user's records in a swipeable list, with a tab feed below them as list footers, and
 * keeps a floating copy of the tab indicator in step with scrolling. onCreate obtains the two view
 * models, onViewCreated wires views, listeners and EventBus, onLazyLoad syncs resources and loads
 * tabs, and each onResume reloads records for accounts that are not guests. LiveData observers
 * push record lists into RecentRecordAdapter and tab lists into activeView. Swipe-menu, click and
 * long-click handlers turn a record's top sign into actions; sticking, unsticking, clearing and
 * adding reload the records once the view model reports success.
 */
package home.mainpage;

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
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveView;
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
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.core.common.base.AppContext;
import app.core.base.ui.ConfirmDialog;
import app.core.common.util.DisplayUtils;
import com.android.common.utils.CommonUtils;
import app.common.util.ToastUtils;
import app.home.api.events.RecordRefreshEvent;
import app.core.mobile.study.home.record.base.BaseRecordFragment;
import app.core.mobile.study.home.record.ui.RecordActionHelper;
import app.core.mobile.study.home.mainpage.observer.RecordResultObserver;
import app.core.mobile.study.home.mainpage.util.RecordUtils;
import app.recent.ResourceSyncManager;
import app.core.mobile.study.home.mainpage.event.ToTopStateEvent;
import mainpage.tabs.RecentRecordAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Home-page tab that lists records in a nested parent RecyclerView. topIndicator and activeView
 * are added to it as footer views, below the records. Records come from MainPageRecordViewModel and tabs from
 * MainPageActiveViewModel. A record with top sign 0 is treated as recent, and one above 0 as
 * stuck.
 */
@NBSInstrumented
public class MainPageRecordFragment extends BaseRecordFragment implements OnItemClickListener, OnItemMenuClickListener {
    /**
     * Main-thread handler that delays top-sign changes by 200 ms, after the swipe menu has been
     * told to close.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public MainPageRecordViewModel recordViewModel;
    public MainPageActiveViewModel activeViewModel;

    public NestedParentRecyclerView recyclerView;
    public MainPageIndicator topIndicator;
    public MainPageIndicator floatIndicator;
    public MainPageActiveView activeView;
    public LinearLayoutManagerCompat layoutManager;
    public RecentRecordAdapter adapter;
    /**
     * 0 while the record view model's active position is off screen, 1 while it is visible.
     * notifyScrollState posts a ToTopStateEvent only when this flips, so repeated scroll callbacks
     * post nothing new. It starts at 0, so the first check that finds the position visible posts
     * true.
     */
    public int visibleState;
    public NBSTraceUnit traceUnit;

    public static MainPageRecordFragment newInstance() {
        return new MainPageRecordFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rv_main_record);
        floatIndicator = view.findViewById(R.id.view_float_indicator);

        // Parent scrolls drive the to-top state, while nested child scrolls drive the floating
        // indicator. The EventBus registration below is paired with the unregister in
        // onDestroyView.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnChildScrollListener(childScrollListener);
        EventBus.getDefault().register(this);
        // observeViewModels runs last because its observers write into adapter and activeView,
        // which initViews creates; the view models themselves are set in onCreate.
        initViews();
        observeViewModels();
    }

    private void initViews() {
        topIndicator = new MainPageIndicator(getContext());
        topIndicator.setShowBottomDivider(true);
        topIndicator.setShowMoreButton(false);
        topIndicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Footer order matters: topIndicator sits above activeView, and onScrollDelta reads its
        // top to decide when floatIndicator appears.
        recyclerView.addFooterView(topIndicator);

        // activeView fills the parent's height and hosts its pages through the child fragment
        // manager, so those fragments are tied to this fragment's lifecycle.
        activeView = new MainPageActiveView(getContext());
        activeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activeView.setFragmentManager(getChildFragmentManager());
        recyclerView.addFooterView(activeView);

        floatIndicator.setShowMoreButton(false);
        floatIndicator.setShowBottomDivider(true);
        // floatIndicator comes from the fragment layout, not from the list, so it stays in place
        // while topIndicator scrolls away with the footers.
        activeView.bindSecondaryIndicator(floatIndicator);
        activeView.bindPrimaryIndicator(topIndicator);

        layoutManager = new LinearLayoutManagerCompat(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.useDefaultLoadMore();
        recyclerView.setAutoLoadMore(true);
        // The creator is asked for a menu per position and adds buttons only to record rows.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemMenuClickListener(this);
        recyclerView.setOnItemLongClickListener(longClickListener);

        // The listener routes row-level taps (more, divider, common, item, add) back into this
        // fragment.
        adapter = new RecentRecordAdapter(getContext());
        adapter.setListener(recordListener);
        recyclerView.setAdapter(adapter);
    }

    private void observeViewModels() {
        // Both observers are bound to this fragment's lifecycle, so updates are delivered only
        // while it is at least started.
        recordViewModel.getLogs().observe(this, recordObserver);
        activeViewModel.getTabs().observe(this, activeTabObserver);
    }

    @Override
    public void onLazyLoad() {
        // Resource sync and tab loading happen here; records are loaded in onResume and on
        // RecordRefreshEvent instead.
        ResourceSyncManager.getInstance().sync(getContext());
        loadActiveTabs();
    }

    @Subscribe
    public void onReceiveRecordRefresh(RecordRefreshEvent event) {
        // Only events with refresh set trigger a reload, and a null event is ignored.
        if (event != null && event.refresh) {
            loadRecords();
        }
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Clicks raised for other tabs are ignored; scrollToPosition jumps to the first row
        // without animating.
        if (event.from == MainToTopClickEvent.From.Record) {
            recyclerView.scrollToPosition(0);
        }
    }

    public final NestedParentRecyclerView.OnChildScrollListener childScrollListener = new NestedParentRecyclerView.OnChildScrollListener() {
        @Override
        public void onChildScroll(NestedChildRecyclerView recyclerView, int dx, int dy) {
            onScrollDelta(dy);
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            notifyScrollState();
        }
    };

    /**
     * Worked example with a measured indicator height of 120: scrolling back with dy < 0 while
     * floatIndicator is gone and topIndicator's top is -50 falls in [-120, 0), so the float copy
     * is shown; a top of -200 leaves it hidden. Once it is visible, a top of 0 or more hides it.
     * Any forward scroll with dy > 0 hides a visible float copy.
     */
    private void onScrollDelta(int dy) {
        if (dy < 0) {
            // getTop is relative to the list that holds the footer, so a negative value means the
            // indicator has slid above the list's top edge.
            int top = topIndicator.getTop();
            if (floatIndicator.getVisibility() == View.GONE) {
                if (top >= -topIndicator.getMeasuredHeight() && top < 0) {
                    floatIndicator.show(true);
                }
            } else {
                if (top >= 0) {
                    floatIndicator.hide(false);
                }
            }
        } else if (dy > 0) {
            if (floatIndicator.getVisibility() == View.VISIBLE) {
                floatIndicator.hide(true);
            }
        }
    }

    private void notifyScrollState() {
        // Worked example: with visibleState 0, the active position scrolling into view sets it to
        // 1 and posts true; further scrolls with it still visible post nothing until it leaves the
        // screen and false is posted once.
        if (layoutManager.isPositionVisible(recordViewModel.getActivePosition())) {
            if (visibleState == 0) {
                visibleState = 1;
                EventBus.getDefault().post(new ToTopStateEvent(true));
            }
        } else {
            if (visibleState == 1) {
                visibleState = 0;
                EventBus.getDefault().post(new ToTopStateEvent(false));
            }
        }
    }

    private void loadRecords() {
        // Guests never request records, so the adapter keeps whatever it last held.
        if (AccountManager.getInstance().isGuest()) return;

        recordViewModel.loadLogs();
    }

    private void loadActiveTabs() {
        if (AccountManager.getInstance().isGuest()) return;
        activeViewModel.loadTabs();
    }

    private void refreshActiveView() {
        if (activeView != null) {
            activeView.refreshList();
        }
    }

    public final Observer<List<ResourceLog>> recordObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> mainTabs) {
            // The list is passed on as delivered, including null.
            adapter.setRecords(mainTabs);
        }
    };

    public final Observer<List<MainActiveTab>> activeTabObserver = new Observer<List<MainActiveTab>>() {
        @Override
        public void onChanged(@Nullable List<MainActiveTab> mainTabs) {
            if (activeView != null) {
                activeView.setData(mainTabs);
            }
        }
    };

    public final RecentRecordAdapter.RecordActionListener recordListener = new RecentRecordAdapter.RecordActionListener() {
        @Override
        public void onMoreClick() {
            // A loaded tab state only refreshes the feed, a state of none starts a load, and any
            // other state leaves the click without effect.
            if (activeViewModel.isTabStateLoaded()) {
                refreshActiveView();
            } else if (activeViewModel.isTabStateNone()) {
                loadActiveTabs();
            }
        }

        @Override
        public void onDividerClick() {
            RecentRecordActivity.start(getActivity(), 0);
        }

        @Override
        public void onCommonClick() {
            CommonUseRecordActivity.start(getActivity());
        }

        @Override
        public void onItemClick(ResourceLog log) {
            // Only common-use records react here; opening other records is handled by
            // onItemClick(View, int).
            if (RecordUtils.isCommonUse(log.getCataid())) {
                CommonUseRecordActivity.start(getActivity());
            }
        }

        @Override
        public void onAddClick(ResourceLog log) {
            addTop(log);
        }
    };

    public final OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int adapterPosition) {
            ResourceLog log = adapter.getItem(adapterPosition);
            // The record manager opens only for stuck records (sign above 0); a null item is
            // skipped.
            if (log != null && log.getTopSign() > 0) {
                RecordManagerActivity.start(getActivity());
            }
        }
    };

    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Shared Paint used only to measure button titles at 16sp for width calculation.
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // Button order is relied on by onItemClick(SwipeMenuBridge, int): for signs 1 and 2
            // the top button is at 0, sort at 1 and delete, if allowed, at 2. A row with sign 0
            // gets at most the delete button, and any button on such a row opens the clear dialog.
            if (adapter.isRecordType(position)) {
                ResourceLog log = adapter.getItem(position);
                if (log.getTopSign() == 1) {
                    swipeRightMenu.addMenuItem(createTopButton(log.getTopSign()));
                    swipeRightMenu.addMenuItem(createSortButton());
                } else if (log.getTopSign() == 2) {
                    swipeRightMenu.addMenuItem(createTopButton(log.getTopSign()));
                    swipeRightMenu.addMenuItem(createSortButton());
                }
                if (RecordActionHelper.canDelete(log.getCataid(), log.getKey())) {
                    swipeRightMenu.addMenuItem(createDeleteButton(R.string.public_delete_record));
                }
            }
        }

        public SwipeMenuItem createTopButton(int sign) {
            // Sign 1 shows the stick title and any other sign the cancel-stick title.
            String title = getString(sign == 1 ? R.string.common_stick : R.string.common_cancel_stick);
            paint.setTextSize(DisplayUtils.spToPx(getContext(), 16.0F));
            // Width is the measured title width plus 20dp of padding; for example, a title
            // measuring 64 px with 20dp converting to 60 px gives a 124 px button.
            int width = (int) paint.measureText(title) + DisplayUtils.dpToPx(getContext(), 20.0F);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#C4C9CC"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public SwipeMenuItem createDeleteButton(@StringRes int titleResId) {
            String title = getString(titleResId);
            paint.setTextSize(DisplayUtils.spToPx(getContext(), 16.0F));
            int width = (int) paint.measureText(title) + DisplayUtils.dpToPx(getContext(), 20.0F);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF3B30"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public SwipeMenuItem createSortButton() {
            String title = getString(com.fanzhou.R.string.sort);
            paint.setTextSize(DisplayUtils.spToPx(getContext(), 16.0F));
            int width = (int) paint.measureText(title) + DisplayUtils.dpToPx(getContext(), 20.0F);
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
    public void onItemClick(View itemView, int adapterPosition) {
        // Taps that CommonUtils.isFastClick(200L) flags are dropped, so a quick double tap does
        // not open a record twice.
        if (CommonUtils.isFastClick(200L)) {
            return;
        }
        ResourceLog item = adapter.getItem(adapterPosition);
        // Records that RecordUtils.isOpenable rejects are ignored without feedback.
        if (RecordUtils.isOpenable(item)) {
            RecordActionHelper.from(getContext()).openRecord(getActivity(), this, item);
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge swipeMenuBridge, int position) {
        ResourceLog log = adapter.getItem(position);
        if (log != null) {
            // For a recent record every menu button leads to the clear dialog, regardless of which
            // one was tapped.
            boolean recent = log.getTopSign() == 0;
            if (recent) {
                showClearDialog(swipeMenuBridge, log);
                return;
            }
            // Positions match the order built in swipeMenuCreator: 0 toggles the sign, 1 opens the
            // record manager, anything else is the delete button.
            if (swipeMenuBridge.getPosition() == 0) {
                swipeMenuBridge.closeMenu();
                handler.postDelayed(() -> changeTopSign(log), 200);
            } else if (swipeMenuBridge.getPosition() == 1) {
                swipeMenuBridge.closeMenu();
                RecordManagerActivity.start(getActivity());
            } else {
                showClearDialog(swipeMenuBridge, log);
            }
        }
    }

    private void showClearDialog(SwipeMenuBridge swipeMenuBridge, ResourceLog log) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(R.string.string_home_clear_record);
        dialog.setPositiveButton(R.string.string_home_clear, (dialog1, which) -> {
            swipeMenuBridge.closeMenu();
            handler.postDelayed(() -> cancelTop(log), 200);
        });
        dialog.setNegativeButton(R.string.validate_listview_Cancel, (dialog1, which) -> {
            swipeMenuBridge.closeMenu();
        });
        // Back presses and outside taps do not dismiss the dialog, so one of its two buttons
        // always runs and closes the swipe menu.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void changeTopSign(ResourceLog log) {
        // sign 1 becomes 2, sign 2 becomes 1, any other sign is left as it is
        int newState;
        if (log.getTopSign() == 1) {
            newState = 2;
        } else {
            newState = log.getTopSign() == 2 ? 1 : 0;
        }
        // Both view-model calls are issued back to back without waiting on each other; only a TRUE
        // result from updateLogState triggers a reload, and a false or null result leaves the list
        // as it is.
        if (newState > 0) {
            recordViewModel.updateLogState(log, newState).observe(this, result -> {
                if (result == Boolean.TRUE) {
                    loadRecords();
                }
            });
            recordViewModel.loadLogWithPosition(log, newState).observe(this, new RecordResultObserver<>());
        }
    }

    private void cancelTop(ResourceLog log) {
        // The sign is read before toggleTopSign is called, so the detail load depends on the sign
        // the record had when the dialog was confirmed: a record at 0 only toggles, while one at 2
        // toggles and also loads its detail.
        int oldState = log.getTopSign();
        recordViewModel.toggleTopSign(log).observe(this, result -> {
            if (result == Boolean.TRUE) {
                loadRecords();
            }
        });
        if (oldState > 0) {
            recordViewModel.loadLogDetail(log).observe(this, new RecordResultObserver<>());
        }
    }

    private void addTop(ResourceLog log) {
        // The analytics event is sent before the request, so it counts taps, not successful
        // additions.
        MobclickAgent.onEvent(AppContext.getInstance().getContext(), "home_top");
        recordViewModel.loadLogCount(log).observe(this, count -> {
            // A null or zero count shows nothing; a positive count shows the success toast and
            // reloads the list.
            if (count != null && count > 0) {
                ToastUtils.showRes(getContext(), R.string.string_home_setting_success);
                loadRecords();
            }
        });
        recordViewModel.loadLogInfo(log).observe(this, new RecordResultObserver<>());
    }

    @Override
    public void onStart() {
        // Each lifecycle override wraps its super call with NBSFragmentSession begin and end
        // calls, keeping the super call between them.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageRecordFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this fragment, and they must be obtained here because
        // onViewCreated observes them.
        recordViewModel = ViewModelProviders.of(this).get(MainPageRecordViewModel.class);
        activeViewModel = ViewModelProviders.of(this).get(MainPageActiveViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageRecordFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_main_page_record, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageRecordFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
        super.onResume();
        // Records are reloaded on every resume, so changes made in screens opened from this list
        // show up on return.
        loadRecords();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageRecordFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; activeView.release below assumes initViews
        // has run.
        EventBus.getDefault().unregister(this);
        // The feed's pages leave with the view: their pager, a list footer, is not attached when the view is rebuilt.
        activeView.release();
        super.onDestroyView();
    }

    @Override
    public void onRefreshVisible() {
        if (activeView != null) {
            // Releases the feed without tearing down the view; the null check covers calls made
            // before initViews has created activeView.
            activeView.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageRecordFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
