package com.elnoren.mobile.study.account.cache;

/**
 * An account and password saved at sign-in, offered again in the saved-accounts popup.
 */
public class LoginCache {
    private String account;
    private String password;

    public LoginCache(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
