/*
 * Shows one user's paged list of dynamic entries in a RecyclerView, with a loading view, an empty
 * tip, a load-more footer and a back-to-top button. onViewCreated builds the views and the
 * adapter, and onActivityCreated then reads Params from the arguments, hands them to
 * NoteListViewModel and calls loadData. loadData observes the LiveData the view model returns and
 * appends each successful page to the adapter, which reads its items from the view model through
 * dataSource. Each response replaces the view model's paging cursor (index update time and index
 * id). The footer's load-more callback and the RefreshHelper callback both go through loadData,
 * and a refresh first resets the cursor and clears the items.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.study.mine.LoadMoreFooterView;
import com.fanzhou.to.TDynamicList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mine.MineRefreshListener;
import app.base.module.personal.dynamic.RefreshHelper;
import lib.common.base.fragment.BaseFragment;
import app.core.base.net.ApiResult;
import com.android.common.utils.CommonUtils;
import ui.list.ItemSource;
import ui.list.ListItem;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoteListFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores Params and onActivityCreated reads them back.
     */
    public static final String PARAMS = "params";

    public RecyclerView recyclerView;
    public LoadMoreFooterView loadMoreFooter;
    public TextView emptyTipView;
    public View backToTopView;
    public View loadingView;

    public NoteListAdapter adapter;
    public NoteListViewModel viewModel;
    public NBSTraceUnit traceUnit;
    /**
     * Clicks that CommonUtils.isFastClick reports as too quick are dropped; both exit paths call
     * onClickEventExit to pair the enter call.
     */
    public View.OnClickListener backToTopClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (v.getId() == R.id.back_to_top_view) {
                scrollToTop();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Lets the adapter read the list held by the view model; before the view model exists it
     * returns a fresh empty list, so item counts read as zero instead of failing.
     */
    public ItemSource dataSource = new ItemSource() {
        @Override public List<? extends ListItem> getItems() {
            return viewModel != null ? viewModel.getDynamicList() : new ArrayList<>();
        }
    };

    /**
     * Runs only when the scroll state changes, not on every offset; for example, first visible
     * position 12 shows the button and 3 hides it.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstIndex = layoutManager.findFirstVisibleItemPosition();

            if (firstIndex >= 10) {
                backToTopView.setVisibility(View.VISIBLE);
            } else {
                backToTopView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hides the button directly rather than relying on the scroll listener to do it.
     */
    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
        backToTopView.setVisibility(View.GONE);
    }

    // Moves the loading and empty views to 20% of the list height from the top.
    private void adjustLoadingMargin() {
        Rect rect = new Rect();
        recyclerView.getDrawingRect(rect);
        // Integer division applies to half the height only; for example, height 1001 gives 500 -
        // 300.3 = 199.7, which truncates to a margin of 199.
        int offsetTop = (int) (rect.height() / 2 - rect.height() * 0.3f);

        ViewGroup.MarginLayoutParams lp;

        // The cast requires the parent layout to give these views margin layout params, or it
        // throws ClassCastException.
        lp = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
        lp.topMargin = offsetTop;
        loadingView.setLayoutParams(lp);

        lp = (ViewGroup.MarginLayoutParams) emptyTipView.getLayoutParams();
        lp.topMargin = offsetTop;
        emptyTipView.setLayoutParams(lp);
    }

    /**
     * Continues from the cursor already saved in the view model, so the next page follows the last
     * one.
     */
    public MineRefreshListener loadMoreListener = new MineRefreshListener() {
        @Override public void onRefresh() { loadData(); }
    };

    public RefreshHelper.Callback refreshListener = new RefreshHelper.Callback() {

        @Override public void onVisibilityChanged(int visibility) {
            loadingView.setVisibility(visibility);
        }

        // Index id 0 and update time -1 restart paging from the top.
        @Override public void onRefresh() {
            viewModel.setIndexId(0);
            viewModel.setIndexUpdateTime(-1);
            adapter.clearItems();
            // Cleared so an in-flight request cannot block this reload; the loadSeq bump in
            // loadData makes the older observer drop its results.
            loading = false;
            loadData();
        }
    };

    /**
     * Set while a request is in flight; loadData returns early while it is true, and only success
     * or error clear it, not the loading state.
     */
    public boolean loading;

    /**
     * Incremented per request; each observer keeps its own value and ignores results once a newer
     * request has started.
     */
    private int loadSeq;

    /**
     * Reads the adapter, so it needs onViewCreated to have run.
     */
    public void loadDataIfEmpty() {
        if (adapter.getItemSource().getItems().size() == 0) {
            loadData();
        }
    }

    public void loadData() {
        if (loading) return;
        loading = true;
        final int seq = ++loadSeq;
        viewModel.loadDynamicList().observe(this, new Observer<ApiResult<TDataDynamicList<DynamicDataInfo>>>() {
            @Override public void onChanged(@Nullable ApiResult<TDataDynamicList<DynamicDataInfo>> result) {
                // Drops results from a request that a later refresh or load has replaced.
                if (seq != loadSeq) return;
                if (result.isLoading()) {
                    // The loading view appears only for an empty list, so a load-more keeps the
                    // existing rows on screen and relies on the footer.
                    if (adapter.getItemSource().getItems().size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    }
                } else if (result.isSuccess()) {
                    loading = false;
                    loadingView.setVisibility(View.GONE);

                    TDataDynamicList<DynamicDataInfo> info = result.getData();

                    // A result other than 1 leaves the cursor, the items and the footer unchanged.
                    if (info.getResult() == 1) {
                        TDynamicList<DynamicDataInfo> dynamicList = info.getData();

                        // The cursor for the next page is stored before the items are added.
                        long updateTime = dynamicList.getIndex_updateTime();
                        int indexId = dynamicList.getIndex_Id();

                        viewModel.setIndexUpdateTime(updateTime);
                        viewModel.setIndexId(indexId);

                        int existItemCount = adapter.getItemSource().getItems().size();
                        // Insertion point in adapter positions; for example, 20 items and one
                        // header put the new rows at 21.
                        int footerIndex = existItemCount + adapter.getHeaderCount();
                        // Its return value is used as the number of inserted rows.
                        int newItemCount = adapter.addItems(dynamicList.getList());
                        int changeCount;

                        // The first page also inserts the footer.
                        if (existItemCount > 0) {
                            changeCount = newItemCount;
                        } else {
                            // For example, a first page of 20 rows with one footer notifies 21
                            // insertions.
                            changeCount = newItemCount + adapter.getFooterCount();
                        }

                        adapter.notifyItemRangeInserted(footerIndex, changeCount);

                        setEmptyTip(info.getMsg());
                    }
                } else if (result.isError()) {
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                    // Ends the footer's loading state without changing its has-more flag.
                    adapter.getFooterView().finishLoading().scheduleUpdate();
                }
            }
        });
    }

    private void setEmptyTip(String msg) {
        // Update time -1 in the stored cursor means no further page; for example, a reply with -1
        // and no items shows its message as the empty tip, and any items hide the tip.
        boolean hasMore = viewModel.getIndexUpdateTime() != -1;
        adapter.getFooterView().finishLoading().setHasMore(hasMore).scheduleUpdate();
        if (!hasMore && adapter.getItemSource().getItems().size() == 0) {
            emptyTipView.setText(msg);
            emptyTipView.setVisibility(View.VISIBLE);
        }
        if (adapter.getItemSource().getItems().size() > 0) {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers calls made before onViewCreated creates the footer.
     */
    public void finishLoadMore() {
        if (loadMoreFooter != null) {
            loadMoreFooter.updateVisibility();
        }
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Params stay null without arguments; the view model then returns a LiveData that never
        // gets a value, so no result reaches the observer.
        Params params = bundle != null ? (Params) bundle.getParcelable(PARAMS) : null;
        viewModel = ViewModelProviders.of(this).get(NoteListViewModel.class);
        viewModel.setParams(params);

        // onViewCreated has already run in the fragment lifecycle, so the adapter and views the
        // observer uses exist.
        loadData();
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment", container);
        View fragmentView = inflater.inflate(R.layout.fragment_personal_dynamic, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
        return fragmentView;
    }

    @Override public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
        super.onResume();
        if (adapter.getItemSource().getItems().size() == 0) {

        }
        NBSFragmentSession.fragmentSessionResumeEnd(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_dynamic);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(scrollListener);

        // Height is known only after layout; the listener removes itself so the margins are set
        // once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adjustLoadingMargin();
            }
        });

        // The footer triggers loadMoreListener and is added as the adapter's footer row.
        loadMoreFooter = new LoadMoreFooterView(getContext());
        loadMoreFooter.setRecyclerView(recyclerView);
        loadMoreFooter.setOnLoadMoreListener(loadMoreListener);

        adapter = new NoteListAdapter();
        adapter.setItemSource(dataSource);
        adapter.setFooterView(loadMoreFooter);
        // The helper gets the fragment, the refresh callback and the adapter, and is set as the
        // adapter's listener.
        RefreshHelper refreshHelper = new RefreshHelper(this, refreshListener, adapter);
        adapter.setListener(refreshHelper);

        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        emptyTipView = view.findViewById(R.id.tv_empty_tip);
        emptyTipView.setVisibility(View.GONE);

        backToTopView = view.findViewById(R.id.back_to_top_view);
        backToTopView.setOnClickListener(backToTopClickListener);
        backToTopView.setVisibility(View.GONE);
    }

    /**
     * Params travel in the arguments bundle so they are available again when the fragment is
     * recreated.
     */
    public static NoteListFragment newInstance(Params params) {
        NoteListFragment fragment = new NoteListFragment();

        Bundle args = new Bundle();
        args.putParcelable(PARAMS, params);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NoteListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteListFragment.class.getName());
    }

    @Override public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteListFragment.class.getName(), this);
        super.onPause();
    }

    @Override public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Parcels only puid; writeToParcel and the Parcel constructor must read and write fields in
     * the same order.
     */
    public static class Params implements Parcelable {
        public String puid;

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
        }

        public String getPuid() {
            return puid;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(puid);
        }

        public Params() { }

        public Params(Parcel in) {
            this.puid = in.readString();
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

}
