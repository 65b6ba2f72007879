/*
 * Shows a user's subjects in a RecyclerView with a load-more footer and opens a subject when its
 * row is clicked. onViewCreated builds the adapter on top of an ItemList, and onActivityCreated
 * then gets the view model, calls setupLoadMore and starts loadSubjects. Each successful page goes
 * into the view model, which reports how many subjects it added and keeps the total count. The
 * ItemList is then reset from the view model's subjects and the adapter notified. setupLoadMore
 * uses recyclerView and the adapter, so it depends on onViewCreated having run first.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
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

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.study.mine.LoadMoreFooterView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mine.MineRefreshListener;
import app.base.module.personal.dynamic.SubjectAdapter;
import lib.common.base.fragment.BaseFragment;
import app.core.base.net.ApiResult;
import ui.list.ItemList;
import ui.list.ListItem;
import ui.list.ViewHolderClickListener;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SubjectListFragment extends BaseFragment {
    public static final String PARAMS = "params";

    public RecyclerView recyclerView;
    public LoadMoreFooterView loadMoreFooter;
    public View loadingView;
    public ItemList dataAdapter;
    public SubjectAdapter adapter;
    public SubjectListViewModel viewModel;
    public NBSTraceUnit traceUnit;

    /**
     * Only items of type 0 are cast to Subject and opened; other item types are ignored.
     */
    public ViewHolderClickListener itemClickListener = new ViewHolderClickListener() {
        @Override public void onClick(RecyclerView.ViewHolder holder) {
            int index = holder.getAdapterPosition();
            ListItem item = adapter.getItem(index);
            if (item.getItemType() == 0) {
                Subject subject = (Subject) item;
                viewModel.openSubject(SubjectListFragment.this, subject);
            }
        }
    };

    /**
     * The footer's load-more request fetches the next page through loadSubjects.
     */
    public MineRefreshListener loadMoreListener = new MineRefreshListener() {
        @Override public void onRefresh() {
            loadSubjects();
        }
    };

    /**
     * Footer state and items come from the view model, so a retained view model restores earlier
     * pages and has-more when the view is rebuilt.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooterView(getContext());
        loadMoreFooter.setRecyclerView(recyclerView);
        loadMoreFooter.setOnLoadMoreListener(loadMoreListener);

        loadMoreFooter.setHasMore(viewModel.hasMore()).scheduleUpdate();
        adapter.setFooterView(loadMoreFooter);

        dataAdapter.setItems(viewModel.getSubjects());
        // A full refresh, since the whole item set was just replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * Has no in-flight guard: every call observes a new LiveData from the view model.
     */
    private void loadSubjects() {
        viewModel.loadSubjects().observe(this, new Observer<ApiResult<DataModel<List<Subject>>>>() {
            @Override public void onChanged(@Nullable ApiResult<DataModel<List<Subject>>> result) {
                if (result.isLoading()) {
                    // The loading view appears only when no subjects are held, so load-more keeps
                    // the list visible.
                    loadingView.setVisibility(viewModel.getSubjectList().isEmpty() ? View.VISIBLE : View.GONE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    DataModel<List<Subject>> model = result.getData();

                    if (model.getResult() == 1) {
                        List<Subject> subjects = model.getData();
                        // A null page counts as empty so setSubjects still finishes the footer.
                        if (subjects == null) subjects = new ArrayList<>();
                        setSubjects(subjects, model.getTotalCount());
                    } else {
                        showError(model.getMsg());
                    }
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                    showError(result.getMessage());
                }
            }
        });
    }

    /**
     * For example, 10 added leaving 30 items inserts at data index 20 with count 10; zero added
     * falls back to a full refresh. The start index has no header offset.
     */
    private void setSubjects(List<Subject> subjects, int totalCount) {
        int addCount = viewModel.addSubjects(subjects);
        viewModel.setTotalCount(totalCount);

        // has-more is read after the new total count is stored.
        loadMoreFooter.finishLoading().setHasMore(viewModel.hasMore()).scheduleUpdate();

        dataAdapter.setItems(viewModel.getSubjects());

        if (addCount > 0) {
            int startIndex = dataAdapter.getItems().size() - addCount;
            adapter.notifyItemRangeInserted(startIndex, addCount);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The message is not shown; the footer only leaves its loading state, and has-more is
     * unchanged.
     */
    private void showError(String message) {
        loadMoreFooter.finishLoading().scheduleUpdate();
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        Params params = bundle != null ? (Params) bundle.getParcelable(PARAMS) : null;
        viewModel = ViewModelProviders.of(this).get(SubjectListViewModel.class);
        viewModel.setParams(params);

        // Runs before loadSubjects because a result's handlers use loadMoreFooter.
        setupLoadMore();
        loadSubjects();
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SubjectListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment", container);
        View fragmentView = inflater.inflate(R.layout.personal_info_fragment_subject_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(SubjectListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
        return fragmentView;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the list, its adapter and the loading view are set up here; the footer waits for
        // the view model in setupLoadMore.
        recyclerView = view.findViewById(R.id.rv_subjects);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        dataAdapter = new ItemList();
        adapter = new SubjectAdapter();
        adapter.setItemSource(dataAdapter);
        adapter.setClickListener(itemClickListener);

        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

    }

    /**
     * Params travel in the arguments bundle so they survive fragment recreation.
     */
    public static SubjectListFragment newInstance(Params params) {
        SubjectListFragment fragment = new SubjectListFragment();

        Bundle args = new Bundle();
        args.putParcelable(PARAMS, params);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SubjectListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SubjectListFragment.class.getName());
    }

    @Override public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SubjectListFragment.class.getName(), this);
        super.onPause();
    }

    @Override public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SubjectListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SubjectListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
    }

    @Override public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(SubjectListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SubjectListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SubjectListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Parcels only puid; writeToParcel and the Parcel constructor must keep the same field order.
     */
    public static class Params implements Parcelable {
        public String puid;

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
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
