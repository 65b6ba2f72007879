/*
 * Plugs the account's dept into the shared field editor: it is sent as "dept", prefilled from
 * getDept and stored with setDept once the server accepts it.
 */
package com.elnoren.mobile.login.personalInfo;

import com.elnoren.study.account.model.Account;

/**
 * Edits my description (说说), kept as the account's dept.
 */
public class PersonDescriptionEditActivity extends PersonInfoFieldActivity {
    @Override
    String field() {
        return "dept";
    }

    @Override
    String currentValue(Account account) {
        return account.getDept();
    }

    @Override
    void apply(Account account, String value) {
        account.setDept(value);
    }
}
