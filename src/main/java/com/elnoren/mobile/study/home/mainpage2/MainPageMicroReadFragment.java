/*
 * Channels and resources come from MainPageMicroReadViewModel. onLazyLoad starts both channel
 * loads, the two LiveData observers rebuild the TabLayout, and selecting a tab asks the view model
 * for that channel's resources and fills a plain list of titles. The channel to select first
 * travels in the arguments set by newInstance. onLazyLoad uses the view model created in
 * onViewCreated, so the view has to exist first.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageMicroReadViewModel;

import app.core.mobile.study.home.record.base.BaseRecordFragment;

import java.util.List;

/**
 * The home page's micro-read tab; its to-top button posts MainToTopClickEvent.From.MicroRead.
 * Shows the user's recommendation channels as tabs: the cached ones first, then the server's; under them, the titles
 * of the selected channel's resources.
 */
public class MainPageMicroReadFragment extends BaseRecordFragment {
    private static final String ARG_CHANNEL_ID = "channelId";

    private MainPageMicroReadViewModel viewModel;
    private TabLayout tabLayout;
    private ArrayAdapter<String> itemAdapter;
    /** The channel whose resources were asked for last; an answer for another one is dropped. */
    private int shownChannelId;

    public static class Params {
        /** The channel whose tab is selected first. */
        private final int channelId;

        public Params(int channelId) {
            this.channelId = channelId;
        }
    }

    /**
     * Only the channel id goes into the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static MainPageMicroReadFragment newInstance(Params params) {
        MainPageMicroReadFragment fragment = new MainPageMicroReadFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL_ID, params.channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_micro_read, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tab_channel);
        // Each row is a single platform TextView that shows one resource title.
        itemAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.lv_channel_items)).setAdapter(itemAdapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast relies on showChannels having tagged every tab with its Integer channel
                // id.
                loadItems((Integer) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The view model is scoped to this fragment, so it and its loaded lists outlive a
        // recreated view.
        viewModel = ViewModelProviders.of(this).get(MainPageMicroReadViewModel.class);
        viewModel.getSubscribedChannels().observe(getViewLifecycleOwner(), channels -> {
            // The cached channels show only until the server's list has come.
            if (viewModel.getChannels().getValue() == null) {
                showChannels(channels);
            }
        });
        // The server's list always replaces the tabs, even when the cached list is already
        // showing.
        viewModel.getChannels().observe(getViewLifecycleOwner(), this::showChannels);
    }

    @Override
    public void onLazyLoad() {
        // The cached list is requested first. If the server answers first, the cached channels are
        // never shown, because their observer skips once getChannels holds a value.
        viewModel.loadSubscribedChannels();
        viewModel.loadChannels();
    }

    private void showChannels(List<ChannelItem> channels) {
        // getArguments is assumed to be non-null, so the fragment must be created through
        // newInstance. A tab is selected as it is added when its id matches. For example, with
        // argument 7 and channels 3, 7 and 9, the second tab is selected.
        int selectedId = getArguments().getInt(ARG_CHANNEL_ID);
        // Clearing first makes the server's list replace the cached one instead of adding to it.
        // Selecting a tab while adding fires onTabSelected, which starts loadItems.
        tabLayout.removeAllTabs();
        for (ChannelItem channel : channels) {
            tabLayout.addTab(tabLayout.newTab().setText(channel.getChannel()).setTag(channel.getId()), channel.getId() == selectedId);
        }
    }

    private void loadItems(int channelId) {
        // The id is recorded before observing, so an earlier channel's late answer is dropped. For
        // example, tapping 3 and then 5 shows only 5's titles, even if 3's titles arrive last.
        shownChannelId = channelId;
        // Each call adds another observer tied to the view's lifecycle, so observers from earlier
        // tabs keep running until the view is destroyed. The id check keeps them from touching the
        // list.
        viewModel.loadResources(channelId).observe(getViewLifecycleOwner(), result -> {
            if (result.isLoading() || channelId != shownChannelId) {
                return;
            }
            // The list is cleared on every final answer, so a failed or empty load leaves it blank
            // instead of showing the previous channel's titles.
            itemAdapter.clear();
            RecommendResponse response = result.getData();
            if (result.isSuccess() && response != null && response.isStatus() && response.getData() != null) {
                for (RecommendResponse.Item item : response.getData()) {
                    itemAdapter.add(item.getTitle());
                }
            }
        });
    }
}
