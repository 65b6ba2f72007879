/*
 * Shows the invite code from the "args" bundle and opens the account profile, message setting and
 * about screens from three rows, each click starting a new activity.
 */
package com.elnoren.mobile.main.branch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.elnoren.study.settings.AccountProfileActivity;

import app.core.base.ui.BaseActivity;

/**
 * The settings of the me tab: rows to account and security, message notification and about, and the invite code
 * handed in under "args"/"myInviteCode".
 */
public class AppSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        setTitle(R.string.mine_settings);
        // Without an args bundle, or without the key, the invite code view is given null text and
        // shows empty.
        Bundle args = getIntent().getBundleExtra("args");
        ((TextView) findViewById(R.id.tv_invite_code)).setText(args == null ? null : args.getString("myInviteCode"));
        // The three rows only navigate: this screen keeps no state and reads no result from the
        // screens it opens.
        findViewById(R.id.setting_account).setOnClickListener(v -> startActivity(new Intent(this, AccountProfileActivity.class)));
        findViewById(R.id.setting_message).setOnClickListener(v -> startActivity(new Intent(this, MessageSettingActivity.class)));
        findViewById(R.id.setting_about).setOnClickListener(v -> startActivity(new Intent(this, VersionUpgradActivity.class)));
    }
}
