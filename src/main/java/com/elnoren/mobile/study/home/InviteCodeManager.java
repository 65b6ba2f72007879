package com.elnoren.mobile.study.home;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import app.core.base.net.ApiClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The signed-in user's invite codes, as the server lists them; the last list fetched is kept.
 */
public class InviteCodeManager {
    private static final InviteCodeManager INSTANCE = new InviteCodeManager();

    public interface Api {
        @GET("apis/right/getHomeConfigByUid.jspx")
        Call<JsonObject> getHomeConfigByUid(@Query("uid") String uid);
    }

    private InviteCodeData data;
    private String dataUid;

    public static InviteCodeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the codes (blocking: call it off the main thread). On failure the kept list is returned;
     * null when nobody is signed in or nothing was fetched yet.
     */
    public InviteCodeData getInviteCodeData(Context context) {
        Account account = AccountManager.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        try {
            Response<JsonObject> response = ApiClient.withBaseUrl("https://apps.example/").create(Api.class)
                    .getHomeConfigByUid(account.getUid()).execute();
            JsonObject body = response.body();
            if (response.isSuccessful() && body != null && body.has("data")) {
                synchronized (this) {
                    data = new Gson().fromJson(body.get("data"), InviteCodeData.class);
                    dataUid = account.getUid();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getCachedData();
    }

    /** The list last fetched for the signed-in user, or null. */
    public synchronized InviteCodeData getCachedData() {
        Account account = AccountManager.getInstance().getAccount();
        return account != null && account.getUid().equals(dataUid) ? data : null;
    }
}
