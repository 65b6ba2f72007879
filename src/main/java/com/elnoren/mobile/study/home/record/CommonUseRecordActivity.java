package com.elnoren.mobile.study.home.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;

import recent.records.RecentRecordRepository;

/**
 * The whole common-use list (the pinned records, those stuck on top first), opened by the records tab's more
 * button; the tab shows only its first ones. A tap opens a record.
 */
public class CommonUseRecordActivity extends RecentRecordActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonUseRecordActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CToolbar) findViewById(R.id.toolbar)).setTitle(R.string.string_home_common_record);
    }

    @Override
    protected void loadRecords() {
        RecentRecordRepository.getInstance().loadRecords(this).observe(this, adapter::setRecords);
    }
}
