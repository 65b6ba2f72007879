/*
 * Shows a person's activity as paged tabs. A note-list tab is always created first. Video and
 * subject tabs are inserted later, and only once the tab counter loaded by DynamicViewModel
 * reports non-zero counts for them. The tabs list is the one source the inner pager adapter reads
 * for count, pages, positions and titles, so each insertion is followed by notifying the adapter
 * and refreshing the strip. onViewCreated runs before onActivityCreated, so the adapter and strip
 * exist when the first tab is added.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.ZhiVideoListParams;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import lib.common.base.fragment.BaseFragment;
import shared.core.app.home.mainpage.media.video.ZhiVideoFragment;
import app.tab.TabInfo;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DynamicFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the Params and onActivityCreated reads them back.
     */
    public static final String PARAMS_KEY = "params";

    public MainPageTabLayout tabLayout;
    public ViewPager viewPager;

    public DynamicPagerAdapter pagerAdapter;

    public DynamicViewModel viewModel;

    /**
     * Ordered tab list backing DynamicPagerAdapter. It lives on the fragment, so it outlasts a
     * view rebuild, and onActivityCreated then only redraws the strip instead of adding the note
     * tab again.
     */
    public List<TabInfo> tabs = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    /**
     * The note tab is always inserted at index 0 and is built for the puid held in the view model,
     * so setParams must have run first.
     */
    private void addNoteListTab() {
        NoteListFragment fragment = NoteListFragment.newInstance(NoteListFragment.Params.create(viewModel.getParams().puid));
        TabInfo tabInfo = new TabInfo(viewModel.getNoteTitle(), fragment);
        tabs.add(0, tabInfo);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.refreshTabs();
    }

    private void addZhiVideoTab() {
        ZhiVideoFragment fragment = ZhiVideoFragment.newInstance(ZhiVideoListParams.create4PersonInfo(viewModel.getParams().puid));
        TabInfo tabInfo = new TabInfo(viewModel.getZhiVideoTitle(), fragment);
        // Goes right after the note tab when one exists; with tabs [note] it lands at 1, giving
        // [note, video].
        int index = tabs.size() > 0 ? 1 : 0;
        tabs.add(index, tabInfo);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.refreshTabs();
    }

    private void addSubjectTab() {
        SubjectListFragment fragment = SubjectListFragment.newInstance(SubjectListFragment.Params.create(viewModel.getParams().puid));
        TabInfo tabInfo = new TabInfo(viewModel.getSubjectTitle(), fragment);
        // Targets the slot after note and video: with [note, video] it goes to 2, with only [note]
        // to 1, with no tabs to 0. This relies on the video tab being added before the subject
        // tab, an order refreshTabs keeps.
        int index;
        if (tabs.size() > 1) index = 2;
        else if(tabs.size() > 0) index = 1;
        else index = 0;
        tabs.add(index, tabInfo);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.refreshTabs();
    }

    /**
     * Matches by fragment class, so refreshTabs can run on every counter change without inserting
     * the same kind of tab twice.
     */
    private boolean hasTab(Class<? extends Fragment> type) {
        for (TabInfo tab : tabs) {
            if (type.isInstance(tab.getFragment())) {
                return true;
            }
        }
        return false;
    }

    private void observeTabCounter() {
        // Drops earlier observers first, so running onActivityCreated again does not register a
        // second observer that would call refreshTabs twice per change.
        viewModel.getTabCounter().removeObservers(this);
        viewModel.getTabCounter().observe(this, new Observer<TabDataCounter>() {
            @Override
            public void onChanged(@Nullable TabDataCounter tabDataCounter) {
                refreshTabs();
            }
        });
    }

    private void refreshTabs() {
        TabDataCounter tabDataCounter = viewModel.getTabCounter().getValue();
        // -1 marks a count as not yet known; both stay -1 when the counter value is null.
        int zhiVideoCount = -1;
        int subjectCount = -1;
        if (tabDataCounter != null) {
            zhiVideoCount = tabDataCounter.getZhiVideoCount();
            subjectCount = tabDataCounter.getSubjectCount();
        }
        // Waits until both counts are known, so tabs are added in one pass in the fixed note,
        // video, subject order.
        if (zhiVideoCount == -1 || subjectCount == -1) {
            return;
        }
        // Tabs are only ever added here, never removed, even if a later count drops to zero.
        if (zhiVideoCount > 0 && !hasTab(ZhiVideoFragment.class)) {
            addZhiVideoTab();
        }
        if (subjectCount > 0 && !hasTab(SubjectListFragment.class)) {
            addSubjectTab();
        }
    }

    public void refreshCurrentNoteList() {
        // Acts only when the page now shown holds a NoteListFragment; the null check covers calls
        // made before onViewCreated.
        if (viewPager != null) {
            Fragment item = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (item instanceof NoteListFragment) {
                ((NoteListFragment) item).finishLoadMore();
            }
        }
    }

    /**
     * Carries the puid of the person whose activity is shown, passed through the fragment
     * arguments as a Parcelable.
     */
    public static class Params implements Parcelable {
        public String puid;

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
        }

        public Params() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only puid is written, and the Parcel constructor reads it back in the same order; a
            // new field must be added to both.
            dest.writeString(this.puid);
        }

        public Params(Parcel in) {
            this.puid = in.readString();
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Params is null when the fragment has no arguments.
        Params params = args != null ? args.<Params>getParcelable(PARAMS_KEY) : null;

        // Scoped to this fragment, so the same view model and its params are returned after a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(DynamicViewModel.class);
        viewModel.setParams(params);

        // Empty only on first creation; after a view rebuild the existing tabs are kept and the
        // new strip is just redrawn.
        if (tabs.isEmpty()) {
            addNoteListTab();
        } else {
            tabLayout.refreshTabs();
        }

        observeTabCounter();
        // Each call requests a fresh count; refreshTabs then adds any missing tab whose count is
        // positive.
        viewModel.loadTabCounter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DynamicFragment.class.getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment", container);
        View view = inflater.inflate(R.layout.fragment_personal_dynamic_tab, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(DynamicFragment.class.getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.dynamic_pager);

        // The child fragment manager ties the tab fragments to this fragment.
        pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Links the strip to the pager so its tabs follow the adapter's titles; the strip then
        // starts hidden.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setVisibility(View.GONE);
    }

    public static DynamicFragment newInstance(Params params) {
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }


    public class DynamicPagerAdapter extends FragmentPagerAdapter {

        public DynamicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment stored in the tab rather than building one, so each tab keeps
            // the same instance.
            return tabs.get(position).getFragment();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports a page's current index in tabs so pages keep their fragment after an
            // insertion shifts them: a fragment that was at 1 before an insert at 1 now reports 2.
            // A fragment no longer in tabs gets POSITION_NONE and is dropped.
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getFragment() == object) {
                    return i;
                }
            }

            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the NBS session calls in the lifecycle methods
        // below bracket each super call.
        NBSTraceEngine.startTracingInFragment(DynamicFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(DynamicFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DynamicFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DynamicFragment.class.getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DynamicFragment.class.getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DynamicFragment.class.getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DynamicFragment.class.getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DynamicFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
