package com.elnoren.mobile.study.home.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.base.ui.BaseActivity;
import app.core.mobile.study.home.record.ui.RecordActionHelper;
import mainpage.tabs.RecentRecordAdapter;
import recent.records.RecentRecordRepository;

/**
 * The whole common-use list (the pinned records, those stuck on top first), opened by the records tab's more
 * button; the tab shows only its first ones. A tap opens a record.
 */
public class CommonUseRecordActivity extends BaseActivity implements CToolbar.OnActionClickListener, OnItemClickListener {
    public SwipeRecyclerView recyclerView;
    public RecentRecordAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonUseRecordActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.string_home_common_record);
        toolbar.setOnActionClickListener(this);
        recyclerView = findViewById(R.id.rv_records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(this);
        adapter = new RecentRecordAdapter(this);
        recyclerView.setAdapter(adapter);
        RecentRecordRepository.getInstance().loadRecords(this).observe(this, adapter::setRecords);
    }

    @Override
    public void onItemClick(View itemView, int adapterPosition) {
        RecordActionHelper.from(this).openRecord(this, null, adapter.getItem(adapterPosition));
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }
}
