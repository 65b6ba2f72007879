/*
 * Binds the shared field editor to the account's name: it is sent as "name", prefilled from
 * getName and stored with setName once the server accepts it.
 */
package com.elnoren.mobile.login.personalInfo;

import com.elnoren.study.account.model.Account;

/**
 * Edits my name.
 */
public class PersonNameEditActivity extends PersonInfoFieldActivity {
    @Override
    String field() {
        return "name";
    }

    @Override
    String currentValue(Account account) {
        return account.getName();
    }

    @Override
    void apply(Account account, String value) {
        account.setName(value);
    }
}
