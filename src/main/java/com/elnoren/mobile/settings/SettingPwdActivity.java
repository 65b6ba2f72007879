/*
 * When save is pressed, the two typed passwords are posted as a form to the passport's
 * updatePassword endpoint, and the screen reacts to the LiveData answer. A result of 1 shows the
 * server's message and closes the screen. Anything else shows either the server's error message
 * or, when the call itself failed, the client's message, and the screen stays open for another
 * try.
 */
package com.elnoren.mobile.settings;

import android.arch.lifecycle.LiveData;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.core.base.ui.BaseActivity;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Changes the account's password (opened with "modify" 1): the old one and the new one go to the passport, which
 * signs in with the new one from then on.
 */
public class SettingPwdActivity extends BaseActivity {
    interface PasswordApi {
        @FormUrlEncoded
        @POST("api/account/updatePassword")
        LiveData<ApiResult<ResponseResult<String>>> updatePassword(@Field("oldpwd") String oldPassword, @Field("newpwd") String newPassword);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        setTitle(R.string.settings_update_password);
        EditText oldPassword = findViewById(R.id.et_old_pwd);
        EditText newPassword = findViewById(R.id.et_new_pwd);
        // Each click builds a new PasswordApi and adds its own observer tied to this activity.
        findViewById(R.id.btn_save_pwd).setOnClickListener(v -> ApiClient.withBaseUrl("https://passport.example/").create(PasswordApi.class)
                .updatePassword(oldPassword.getText().toString(), newPassword.getText().toString()).observe(this, result -> {
                    // Loading states are skipped, so only the final answer shows a toast.
                    if (result.isLoading()) {
                        return;
                    }
                    // A successful HTTP call is not enough: the body's result must be 1. For
                    // example, a result of 0 goes to the else branch and shows getErrorMsg.
                    if (result.isSuccess() && result.getData().getResult() == 1) {
                        ToastUtils.show(this, result.getData().getMsg());
                        finish();
                    } else {
                        ToastUtils.show(this, result.isSuccess() ? result.getData().getErrorMsg() : result.getMessage());
                    }
                }));
    }
}
