package com.elnoren.mobile.study.account;

/**
 * An account name that signed in on this device.
 */
public class AccountRecord {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
