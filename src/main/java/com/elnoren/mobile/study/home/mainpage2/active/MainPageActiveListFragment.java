/*
 * Shows one paged list of active items for a single catalog id, backed by MainPageActiveViewModel.
 * newInstance puts the id into the arguments; onCreate gets the view model, onViewCreated finds
 * views and attaches listeners, and setupViews hands the params to the view model, builds the
 * adapter on its list, registers on EventBus, binds to CourseStateManager and observes LiveData.
 * loadData, refreshData and onLoadMore all call viewModel.loadData, passing true only from
 * load-more, and dataObserver updates the adapter and footer. Scrolling posts ToTopStateEvent when
 * the list crosses its top threshold, and a MainToTopClickEvent from Record jumps back to the
 * first item.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageActiveViewModel;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.util.ToastUtils;
import app.home.api.events.RecordRefreshEvent;
import app.core.mobile.study.home.mainpage.active.adapter.ActiveListAdapter;
import app.core.mobile.study.home.mainpage.event.ToTopStateEvent;
import app.core.mobile.study.home.mainpage.observer.RecordResultObserver;
import app.core.mobile.study.home.record.base.BaseRecordFragment;
import app.core.mobile.study.home.record.ui.RecordActionHelper;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页子列表
 */
@NBSInstrumented
public class MainPageActiveListFragment extends BaseRecordFragment implements SwipeRecyclerView.LoadMoreListener {

    public static final String ARG_PARAMS = "params";
    public NestedChildRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public ActiveListAdapter adapter;
    public LinearLayoutManager layoutManager;

    /**
     * Only 0 and 1 are used; dispatchScrollTop flips it so each ToTopStateEvent is posted once per
     * change instead of on every scroll callback.
     */
    public int scrollState; // 0: 正常, 1: 滑动超过阈值
    public MainPageActiveViewModel viewModel;
    public ProgressBar progressBar;
    public NBSTraceUnit nbsTraceUnit;

    /**
     * Parcelable argument holding the catalog id. It travels as a single string, so the fragment
     * can be recreated from its arguments.
     */
    public static class Params implements Parcelable {
        public String cataid;

        public Params() {

        }

        public static Params create(String cataid) {
            Params params = new Params();
            params.cataid = cataid;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.cataid);
        }

        /**
         * Reads fields in the same order writeToParcel writes them; a field added to one must be
         * added to the other in the same position.
         */
        public Params(Parcel in) {
            this.cataid = in.readString();
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    /**
     * Hides the progress bar before anything else, so it goes away on success, on failure and on a
     * null value alike.
     */
    public final Observer<DataModel<List<MainActiveData>>> dataObserver = new Observer<DataModel<List<MainActiveData>>>() {
        @Override
        public void onChanged(@Nullable DataModel<List<MainActiveData>> data) {
            hideProgress();
            if (data == null) return;
            // A result of 1 counts as success. The adapter was built on viewModel.getActiveList(),
            // so only notifyDataSetChanged is called. More loading stays enabled while
            // isLastPage() is false, and stopScroll halts any ongoing fling. Any other result
            // marks load-more as failed.
            if (data.getResult() == 1) {
                adapter.notifyDataSetChanged();
                recyclerView.loadMoreFinish(false, !viewModel.isLastPage());
                recyclerView.stopScroll();
            } else {
                recyclerView.loadMoreError(0, null);
            }
            updateLoadMoreState();
        }
    };

    public final Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            // Only a true value redraws the list; null and false are ignored.
            if (Boolean.TRUE == aBoolean) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Course list changes are passed on to the view model. The binding in setupViews removes this
     * listener when the fragment is destroyed.
     */
    public final CourseStateManager.CourseStateListener courseStateListener = new CourseStateManager.CourseStateListener() {
        @Override
        public void onCoursesChanged(List<String> courses) {
            viewModel.refreshCourseStates(courses);
        }
    };

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Does nothing when the view model has no item at that position or the item has no
            // resource.
            MainActiveData active = viewModel.getActiveItem(position);
            if (active != null && active.getResource() != null) {
                RecordActionHelper.from(getContext())
                        .openResource(getActivity(), MainPageActiveListFragment.this, active.getResource());
            }
        }
    };

    public final ActiveListAdapter.ActiveActionListener activeActionListener = new ActiveListAdapter.ActiveActionListener() {
        @Override
        public void onActiveAction(MainActiveData active) {
            // Each action starts two LiveData requests, both observed with the fragment as owner.
            // A positive status removes the item from the view model, posts
            // RecordRefreshEvent(true) and shows a success toast; the resource info result goes to
            // RecordResultObserver.
            viewModel.getResourceStatus(active.getResource()).observe(MainPageActiveListFragment.this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer integer) {
                    if (integer != null && integer > 0) {
                        viewModel.removeActiveItem(active);
                        EventBus.getDefault().post(new RecordRefreshEvent(true));
                        ToastUtils.showRes(getActivity(), R.string.string_home_setting_success);
                    }
                }
            });
            viewModel.loadResourceInfo(active.getResource())
                    .observe(MainPageActiveListFragment.this, new RecordResultObserver<>());
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Footer visibility and the to-top state are recomputed on every scroll callback.
            updateLoadMoreState();
            dispatchScrollTop();
        }
    };

    private void setupViews() {
        // Without arguments the view model receives no params.
        Bundle args = getArguments();
        if (args != null) {
            Params params = args.getParcelable(ARG_PARAMS);
            viewModel.setParams(params);
        }

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The footer serves as both footer view and load-more view, and starts hidden until
        // updateLoadMoreState decides.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFooter();
        adapter = new ActiveListAdapter(viewModel.getActiveList());
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(activeActionListener);
        // Paired with the unregister in onDestroyView, so bus delivery follows the view's
        // lifetime.
        EventBus.getDefault().register(this);
        // The fragment itself is the lifecycle owner, so the listener stays bound until the
        // fragment's ON_DESTROY, not just its view's.
        CourseStateManager.getInstance().bindListener(this, courseStateListener);
        observeViewModel();
    }

    private void observeViewModel() {
        viewModel.getActiveData().observe(MainPageActiveListFragment.this, dataObserver);
        viewModel.getRefreshState().observe(MainPageActiveListFragment.this, refreshObserver);
    }

    /**
     * Estimates the scrolled distance as first visible position times that item's height minus its
     * top, which is exact only when all items are equally tall. Example: position 2, height 300,
     * top -50 gives 650. An offset of at least viewModel.getPageSize() sets state 1 and posts
     * true. Only an offset of exactly 0 returns to state 0 and posts false, so offsets in between
     * keep the current state. When no first view is found, the state also resets to 0.
     */
    private void dispatchScrollTop() {
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(position);
        if (firstVisibleView != null) {
            int offsetPx = position * firstVisibleView.getHeight() - firstVisibleView.getTop();
            if (offsetPx >= viewModel.getPageSize()) {
                if (scrollState == 0) {
                    scrollState = 1;
                    EventBus.getDefault().post(new ToTopStateEvent(true));
                }
            } else if (offsetPx == 0) {
                if (scrollState == 1) {
                    scrollState = 0;
                    EventBus.getDefault().post(new ToTopStateEvent(false));
                }
            }
        } else {
            if (scrollState == 1) {
                scrollState = 0;
                EventBus.getDefault().post(new ToTopStateEvent(false));
            }
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the footer when the adapter is empty, when nothing is visible, or when lastPosition is
     * at most the last visible minus the first visible position, and shows it otherwise. Example:
     * 10 items with 3 to 8 visible gives 9 > 5, so it shows. 4 items with 0 to 3 visible gives 3
     * <= 3, so it hides.
     */
    private void updateLoadMoreState() {
        if (loadMoreFooter == null) {
            return;
        }

        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFooter();
            return;
        }

        if (recyclerView.getAdapter() != null) {
            int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int visibleItemCount = lastVisiblePosition - layoutManager.findFirstVisibleItemPosition();
            if (lastPosition <= visibleItemCount || lastVisiblePosition == RecyclerView.NO_POSITION) {
                loadMoreFooter.hideFooter();
            } else {
                loadMoreFooter.showFooter();
            }
        }
    }

    /**
     * Only this path shows the progress bar; dataObserver hides it when a result arrives.
     */
    @Override
    public void loadData() {
        showProgress();
        viewModel.loadData(false);
    }

    public NestedChildRecyclerView getNestedRecyclerView() {
        return this.recyclerView;
    }

    public void refreshData() {
        viewModel.loadData(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageActiveListFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The view model must exist here, before onViewCreated runs setupViews and the observers
        // that use it.
        viewModel = ViewModelProviders.of(this).get(MainPageActiveViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageActiveListFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment", container);
        View ret = inflater.inflate(R.layout.fragment_main_page_active_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
        return ret;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView, so bus events stop reaching the fragment once
        // its views are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Only clicks from the Record source scroll this list. scrollState is set back to 0
        // directly, without posting ToTopStateEvent(false).
        if (event != null && event.from == MainToTopClickEvent.From.Record) {
            recyclerView.scrollToPosition(0);
            scrollState = 0;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views and listeners must be in place before setupViews, which uses recyclerView,
        // loadMoreFooter and layout setup.
        progressBar = view.findViewById(R.id.pb_loading);
        recyclerView = (NestedChildRecyclerView) view.findViewById(R.id.rv_active);
        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setLoadMoreListener(this);
        setupViews();
    }

    /**
     * Stores Params under ARG_PARAMS in the arguments bundle, which setupViews reads back.
     */
    public static MainPageActiveListFragment newInstance(Params params) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, params);
        MainPageActiveListFragment fragment = new MainPageActiveListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadMore() {
        viewModel.loadData(true);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageActiveListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageActiveListFragment.class.getName());

        super.setUserVisibleHint(isVisibleToUser);
    }
}
