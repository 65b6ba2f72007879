package com.elnoren.mobile.study.home;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.mobile.study.model.Data;

import java.io.IOException;

import app.core.base.net.ApiClient;
import e.g.v.l2.homeapi.HomeApi;
import retrofit2.Response;

/**
 * The signed-in user's invite codes, as the server lists them; the last list fetched is kept.
 */
public class InviteCodeManager {
    private static final InviteCodeManager INSTANCE = new InviteCodeManager();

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
            Response<Data<InviteCodeData>> response = ApiClient.withBaseUrl("https://apps.example/").create(HomeApi.class)
                    .getHomeConfigByUid(account.getUid()).execute();
            Data<InviteCodeData> body = response.body();
            if (response.isSuccessful() && body != null && body.getData() != null) {
                synchronized (this) {
                    data = body.getData();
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
