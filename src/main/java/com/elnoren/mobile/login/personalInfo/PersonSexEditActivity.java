/*
 * Turns the shared field editor into two choice buttons that save the sex at once as "1" or "0";
 * the account stores it as the int parsed from that string.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

/**
 * Edits my sex: 1 male, 0 female.
 */
public class PersonSexEditActivity extends PersonInfoFieldActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        input.setVisibility(View.GONE);
        // Index 1 is the save button that super.onCreate added after the input; the hidden input
        // stays at index 0, and the choice buttons are appended after it.
        content.removeViewAt(1);
        addChoice(R.string.personal_info_male, "1");
        addChoice(R.string.personal_info_female, "0");
    }

    private void addChoice(int text, String value) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> save(value));
        content.addView(button);
    }

    @Override
    String field() {
        return "sex";
    }

    @Override
    String currentValue(Account account) {
        return String.valueOf(account.getSex());
    }

    @Override
    void apply(Account account, String value) {
        account.setSex(Integer.parseInt(value));
    }
}
