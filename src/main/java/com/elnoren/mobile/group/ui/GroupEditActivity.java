package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.mobile.R;

import app.core.base.ui.BaseActivity;

/**
 * The group screens that edit a text or two (a title and a content) in activity_group_edit and send them with
 * the button.
 */
public abstract class GroupEditActivity extends BaseActivity {
    public EditText titleView;
    public EditText contentView;
    public Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        titleView = findViewById(R.id.et_group_title);
        contentView = findViewById(R.id.et_group_content);
        submit = findViewById(R.id.btn_group_submit);
        submit.setOnClickListener(v -> submit(titleView.getText().toString().trim(), contentView.getText().toString().trim()));
    }

    /** Sets the screen's texts; a content hint of 0 hides the content. */
    protected void setTexts(@StringRes int title, @StringRes int titleHint, @StringRes int contentHint, @StringRes int button) {
        setTitle(title);
        titleView.setHint(titleHint);
        if (contentHint == 0) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setHint(contentHint);
        }
        submit.setText(button);
    }

    protected abstract void submit(String title, String content);
}
