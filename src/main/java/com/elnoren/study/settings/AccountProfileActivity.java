/*
 * Shows AccountProfileFragment inside the generic fragment container layout.
 */
package com.elnoren.study.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import account.settings.AccountProfileFragment;
import app.core.base.ui.BaseActivity;

/**
 * Account and security: hosts AccountProfileFragment.
 */
public class AccountProfileActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the fragment already added, and replacing it again would make a fresh instance
        // and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, AccountProfileFragment.newInstance())
                    .commit();
        }
    }
}
