/*
 * Builds a generic one-field editor. onCreate lays out a text input, prefilled through
 * currentValue, and a save button; save sends the field() name and the value to the user server
 * through MineRepository. Only when the reply succeeds with result 1 does it write the value into
 * the signed-in account through apply, set RESULT_OK with the refresh flag and close; otherwise it
 * shows an error toast. Subclasses supply field, currentValue and apply, and may rearrange content
 * after calling super.onCreate.
 */
package com.elnoren.mobile.login.personalInfo;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TMsg;

import java.util.Collections;

import app.common.util.ToastUtils;
import app.core.base.net.ApiResult;
import app.core.base.ui.BaseActivity;
import app.mine.MineRepository;

/**
 * The edit screens of one field of my info (opened with the account under "args"/"userInfo"): the
 * value is saved on the user server, then in the signed-in account; the result says so under "args"/"refreshFromNet".
 */
abstract class PersonInfoFieldActivity extends BaseActivity {
    /**
     * Protected so that subclasses such as the sex editor can hide the input and add their own
     * views to content after super.onCreate.
     */
    protected EditText input;
    protected LinearLayout content;

    /** The profile field the server changes. */
    abstract String field();

    abstract String currentValue(Account account);

    abstract void apply(Account account, String value);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setId(R.id.et_person_info);
        Bundle args = getIntent().getBundleExtra("args");
        // A missing args bundle or account leaves the input empty and the screen still works.
        Account account = args == null ? null : args.<Account>getParcelable("userInfo");
        if (account != null) {
            input.setText(currentValue(account));
        }
        content.addView(input);
        Button save = new Button(this);
        save.setId(R.id.btn_person_info_save);
        save.setText(R.string.personal_info_save);
        // The typed value is trimmed before sending, and an empty string is still sent.
        save.setOnClickListener(v -> save(input.getText().toString().trim()));
        content.addView(save);
        setContentView(content);
    }

    protected void save(String value) {
        new MineRepository().updateUser(Collections.singletonMap(field(), value)).observe(this, new Observer<ApiResult<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TMsg<UserProfile>> result) {
                // The LiveData reports a loading state first, and only the final result is
                // handled.
                if (result.isLoading()) {
                    return;
                }
                // getData is read only after isSuccess, and the account changes only when the
                // server's result is 1.
                if (result.isSuccess() && result.getData().getResult() == 1) {
                    // apply writes into the stored account the same string that the server
                    // accepted.
                    AccountManager.getInstance().updateAccount(account -> {
                        apply(account, value);
                        return true;
                    });
                    Bundle args = new Bundle();
                    args.putBoolean("refreshFromNet", true);
                    setResult(RESULT_OK, new Intent().putExtra("args", args));
                    finish();
                } else {
                    // A transport failure shows the request's message and a server refusal shows
                    // its errorMsg; the screen stays open for another try.
                    ToastUtils.show(PersonInfoFieldActivity.this, result.isSuccess() ? result.getData().getErrorMsg() : result.getMessage());
                }
            }
        });
    }
}
