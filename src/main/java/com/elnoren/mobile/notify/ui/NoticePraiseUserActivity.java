/*
 * Lists the names of users who praised a notice. The title first shows the praiseCount extra. A
 * single GET to getPraiseUsers then fills the names list behind the ArrayAdapter and retitles the
 * screen with the number of names received. A server refusal, an empty body or a network failure
 * each ends in a toast and leaves the list empty.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Who praised a notice ("noticeId"; "praiseCount" of them), or, without one, who praised my notices.
 */
public class NoticePraiseUserActivity extends BaseActivity {
    /**
     * Retrofit interface; a null noticeId leaves the query parameter out of the request.
     */
    interface Service {
        @GET("apis/notice/getPraiseUsers")
        Call<TData<List<PraiseUser>>> getPraiseUsers(@Query("noticeId") Integer noticeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_praise_user);
        setTitle(getString(R.string.notice_praise_users, getIntent().getIntExtra("praiseCount", 0)));
        List<String> names = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.lv_praise_user)).setAdapter(adapter);
        // A boxed Integer lets a missing extra become null rather than 0, so Retrofit drops it
        // from the query.
        Integer noticeId = getIntent().hasExtra("noticeId") ? getIntent().getIntExtra("noticeId", 0) : null;
        ApiClient.withBaseUrl("https://notice.example/").create(Service.class).getPraiseUsers(noticeId)
                .enqueue(new Callback<TData<List<PraiseUser>>>() {
                    @Override
                    public void onResponse(Call<TData<List<PraiseUser>>> call, Response<TData<List<PraiseUser>>> response) {
                        TData<List<PraiseUser>> result = response.body();
                        // A result of 1 marks success. When the body is null, as for an error
                        // status, the HTTP reason phrase is shown instead of the server message.
                        if (result == null || result.getResult() != 1) {
                            ToastUtils.show(NoticePraiseUserActivity.this, result != null ? result.getErrorMsg() : response.message());
                            return;
                        }
                        for (PraiseUser user : result.getData()) {
                            names.add(user.getUname());
                        }
                        // The count now comes from the loaded list and replaces the extra; for
                        // example, 0 from the extra becomes 5 after five users arrive.
                        setTitle(getString(R.string.notice_praise_users, names.size()));
                        // names is the adapter's backing list, so the rows appear only after this
                        // notify.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<TData<List<PraiseUser>>> call, Throwable t) {
                        ToastUtils.show(NoticePraiseUserActivity.this, t.getMessage());
                    }
                });
    }
}
