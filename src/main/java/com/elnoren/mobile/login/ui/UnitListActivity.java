/*
 * Lists the names of the units handed in as a serialized UnitItem list and lets the user bind
 * another unit by typing its name. The bind button posts the name to the passport's bindUnit
 * endpoint. On result 1 the name is appended to the shown list, the input is cleared and RESULT_OK
 * with "isRefresh" is set, while the screen stays open. Every finished reply ends in a toast.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.core.base.ui.BaseActivity;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The account's units (handed in under "unitList"), and binding one more by its name on the passport; after a bind
 * the result asks the caller to reload them ("isRefresh").
 */
public class UnitListActivity extends BaseActivity {
    interface UnitApi {
        @FormUrlEncoded
        @POST("api/account/bindUnit")
        LiveData<ApiResult<ResponseResult<String>>> bindUnit(@Field("unitname") String unitName);
    }

    /**
     * The adapter reads this list directly, so each change needs notifyDataSetChanged before it
     * shows.
     */
    public final List<String> names = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_list);
        setTitle(R.string.settings_unit);
        // The cast is unchecked, and a missing extra leaves the list empty.
        List<UnitItem> units = (List<UnitItem>) getIntent().getSerializableExtra("unitList");
        if (units != null) {
            for (UnitItem unit : units) {
                names.add(unit.getUnitname());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.lv_units)).setAdapter(adapter);
        EditText nameView = findViewById(R.id.et_unit_name);
        findViewById(R.id.btn_bind_unit).setOnClickListener(v -> {
            String name = nameView.getText().toString().trim();
            // The reply is observed with this activity as lifecycle owner, so it is handled only
            // while the activity is active.
            ApiClient.withBaseUrl("https://passport.example/").create(UnitApi.class).bindUnit(name).observe(this, result -> {
                if (result.isLoading()) {
                    return;
                }
                if (result.isSuccess() && result.getData().getResult() == 1) {
                    // The list shows the name as typed, not a name returned by the server.
                    names.add(name);
                    adapter.notifyDataSetChanged();
                    nameView.setText(null);
                    setResult(RESULT_OK, new Intent().putExtra("isRefresh", true));
                }
                // The toast shows the request's message on failure, msg on result 1, and errorMsg
                // for any other result, such as 0.
                ToastUtils.show(this, !result.isSuccess() ? result.getMessage()
                        : result.getData().getResult() == 1 ? result.getData().getMsg() : result.getData().getErrorMsg());
            });
        });
    }
}
