/*
 * Lists the records whose topSign equals the intent's extra and opens one on tap. A recent
 * record's add icon triggers two view-model requests, and a positive count answer reloads the
 * list. onCreate sets up the adapter and its listener before calling loadRecords, and the
 * loadRecords override in CommonUseRecordActivity depends on that order. The toolbar handles only
 * its back action here.
 */
package com.elnoren.mobile.study.record.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageRecordViewModel;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import app.core.mobile.study.home.mainpage.observer.RecordResultObserver;
import app.core.mobile.study.home.record.ui.RecordActionHelper;
import mainpage.tabs.RecentRecordAdapter;
import recent.records.RecentRecordRepository;

/**
 * All the user's records of one pin state (topSign 0: the recent ones), opened by the records tab's "更多". A tap
 * opens a record; the add icon of a recent record puts it in common use, on the device and on the server.
 */
public class RecentRecordActivity extends BaseActivity implements CToolbar.OnActionClickListener, OnItemClickListener {
    /**
     * The intent extra name; when it is missing, loadRecords uses 0.
     */
    public static final String EXTRA_TOP_SIGN = "topSign";

    public SwipeRecyclerView recyclerView;
    public RecentRecordAdapter adapter;
    public MainPageRecordViewModel recordViewModel;

    public static void start(Context context, int topSign) {
        context.startActivity(new Intent(context, RecentRecordActivity.class).putExtra(EXTRA_TOP_SIGN, topSign));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.string_home_recent_record);
        toolbar.setOnActionClickListener(this);
        recordViewModel = ViewModelProviders.of(this).get(MainPageRecordViewModel.class);
        recyclerView = findViewById(R.id.rv_records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(this);
        adapter = new RecentRecordAdapter(this);
        adapter.setListener(recordListener);
        recyclerView.setAdapter(adapter);
        loadRecords();
    }

    /**
     * Protected, so a subclass can supply its own list; it runs from onCreate and again after a
     * successful add.
     */
    protected void loadRecords() {
        int topSign = getIntent().getIntExtra(EXTRA_TOP_SIGN, 0);
        // Passes -1 to the repository and filters by exact topSign equality; each new emission
        // replaces the adapter's whole list.
        RecentRecordRepository.getInstance().loadRecentRecords(this, -1).observe(this, logs -> {
            List<ResourceLog> records = new ArrayList<>();
            for (ResourceLog log : logs) {
                if (log.getTopSign() == topSign) {
                    records.add(log);
                }
            }
            adapter.setRecords(records);
        });
    }

    @Override
    public void onItemClick(View itemView, int adapterPosition) {
        // A tap opens the record at that adapter position, passing null as the second argument to
        // openRecord.
        RecordActionHelper.from(this).openRecord(this, null, adapter.getItem(adapterPosition));
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    /** Only the add icon of a record acts here: the list holds no section rows. */
    public final RecentRecordAdapter.RecordActionListener recordListener = new RecentRecordAdapter.RecordActionListener() {
        @Override
        public void onAddClick(ResourceLog log) {
            // The list reloads only when the count is above 0; a null or 0 count leaves the list
            // and shows no toast.
            recordViewModel.loadLogCount(log).observe(RecentRecordActivity.this, count -> {
                if (count != null && count > 0) {
                    ToastUtils.showRes(RecentRecordActivity.this, R.string.string_home_setting_success);
                    loadRecords();
                }
            });
            // This second request runs alongside the count one, and its result goes only to a
            // RecordResultObserver.
            recordViewModel.loadLogInfo(log).observe(RecentRecordActivity.this, new RecordResultObserver<>());
        }

        @Override
        public void onItemClick(ResourceLog log) {
        }

        @Override
        public void onDividerClick() {
        }

        @Override
        public void onCommonClick() {
        }

        @Override
        public void onMoreClick() {
        }
    };
}
