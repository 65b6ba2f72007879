/*
 * A person row whose child views are looked up by id in onFinishInflate, after which setPerson
 * fills in the name and a second detail line. The public layout, check box, button and status
 * fields are left for the list code to switch select mode and actions directly; only name and
 * detail are set here. The detail line collapses when its text is missing.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;

/** A person row of the contacts lists: name and department, a check box in select mode, an action button. */
public class FriendItemView extends LinearLayout {
    public View normalLayout;
    public View checkLayout;
    public CheckBox checkBox;
    public Button actionButton;
    public View actionLayout;
    public View contentLayout;
    public TextView statusView;
    private TextView nameView;
    private TextView deptView;

    public FriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the XML children exist. Before this every field is null, so setPerson must
        // follow inflation.
        normalLayout = findViewById(R.id.normal_layout);
        checkLayout = findViewById(R.id.check_layout);
        checkBox = findViewById(R.id.cb_selected);
        actionButton = findViewById(R.id.btn_action);
        actionLayout = findViewById(R.id.action_layout);
        contentLayout = findViewById(R.id.content_layout);
        statusView = findViewById(R.id.tv_status);
        nameView = findViewById(R.id.tv_name);
        deptView = findViewById(R.id.tv_dept);
    }

    /** Shows the person; showPhone puts the phone number where the department goes. */
    public void setPerson(ContactPersonInfo person, boolean showPhone) {
        nameView.setText(person.getName());
        // The caller chooses phone or department on each call, so the same row serves both kinds
        // of list.
        String detail = showPhone ? person.getPhone() : person.getDept();
        deptView.setText(detail);
        // A null or empty detail gives GONE, so a person without one takes no blank line. The text
        // is still set first, so a reused row never keeps an earlier person's detail.
        deptView.setVisibility(detail == null || detail.isEmpty() ? GONE : VISIBLE);
    }
}
