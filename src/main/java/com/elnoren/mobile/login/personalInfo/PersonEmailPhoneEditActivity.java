package com.elnoren.mobile.login.personalInfo;

import com.elnoren.study.account.model.Account;

/**
 * Edits my phone number (also where an account without one binds it).
 */
public class PersonEmailPhoneEditActivity extends PersonInfoFieldActivity {
    @Override
    String field() {
        return "phone";
    }

    @Override
    String currentValue(Account account) {
        return account.getPhone();
    }

    @Override
    void apply(Account account, String value) {
        account.setPhone(value);
    }
}
