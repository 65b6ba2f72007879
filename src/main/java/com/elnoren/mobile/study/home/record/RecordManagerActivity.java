/*
 * Loads all records and splits them into pinned and unpinned. Only the pinned ones go to the
 * adapter for drag sorting. Done sends the new pinned order to the server and writes
 * pinned-then-unpinned to the device store, and the screen closes once the local save reports
 * true.
 */
package com.elnoren.mobile.study.home.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import app.core.mobile.study.home.mainpage.observer.RecordResultObserver;
import mainpage.tabs.RecentRecordAdapter;
import recent.records.RecentRecordRepository;
import recent.records.RecentRemoteRepository;

/**
 * Sorts the common-use (pinned) records: a long press drags a record to its new place; done stores the order on
 * the device, where the records tab reads it, and on the server. The recent records are kept as they are.
 */
public class RecordManagerActivity extends BaseActivity implements CToolbar.OnActionClickListener {
    public SwipeRecyclerView recyclerView;
    public RecentRecordAdapter adapter;
    /** The unpinned records: saving the order rewrites all the user's rows, so they are stored again unchanged. */
    public List<ResourceLog> recentRecords = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecordManagerActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sort);
        toolbar.getRightAction().setText(R.string.string_home_record_done);
        toolbar.setOnActionClickListener(this);
        recyclerView = findViewById(R.id.rv_records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLongPressDragEnabled(true);
        // Only long-press drag is enabled, so the move listener gets moves but no swipe
        // dismissals.
        recyclerView.setOnItemMoveListener(moveListener);
        adapter = new RecentRecordAdapter(this);
        recyclerView.setAdapter(adapter);
        // Passes -1 to the repository and splits the logs itself: topSign above 0 means pinned,
        // anything else is kept aside in recentRecords.
        RecentRecordRepository.getInstance().loadRecentRecords(this, -1).observe(this, logs -> {
            List<ResourceLog> pinned = new ArrayList<>();
            for (ResourceLog log : logs) {
                (log.getTopSign() > 0 ? pinned : recentRecords).add(log);
            }
            adapter.setRecords(pinned);
        });
    }

    public final OnItemMoveListener moveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int from = srcHolder.getAdapterPosition();
            int to = targetHolder.getAdapterPosition();
            // Swapping the two entries keeps the adapter's list in the same order as the rows on
            // screen, which is the order saveOrder later stores.
            Collections.swap(adapter.records, from, to);
            adapter.notifyItemMoved(from, to);
            // Returning true accepts the move so the drag goes on.
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };

    private void saveOrder() {
        // The local list is pinned in the new order followed by the unpinned ones: pinned [A, B]
        // dragged to [B, A] with recent [C] gives [B, A, C].
        List<ResourceLog> records = new ArrayList<>(adapter.records);
        records.addAll(recentRecords);
        // The server is sent only the pinned records in their new order, and its result is handled
        // by a RecordResultObserver.
        RecentRemoteRepository.getInstance().orderRecords(adapter.records).observe(this, new RecordResultObserver<>());
        RecentRecordRepository.getInstance().saveRecordOrder(this, records).observe(this, saved -> {
            // The screen closes only on a true result; false or null shows nothing and leaves the
            // screen open.
            if (saved == Boolean.TRUE) {
                ToastUtils.showRes(this, R.string.string_home_setting_success);
                finish();
            }
        });
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (action == toolbar.getRightAction()) {
            saveOrder();
        }
    }
}
