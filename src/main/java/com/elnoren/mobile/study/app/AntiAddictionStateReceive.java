package com.elnoren.mobile.study.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.R;

import app.common.util.ToastUtils;

/**
 * Fires when the youth-mode allowed time runs out (AntiAddictionManager's alarm) and tells the user.
 */
public class AntiAddictionStateReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtils.showRes(context, R.string.anti_addiction_time_up);
    }
}
