/*
 * Offers a choice between two notice reminder styles, a dialog or a floating window, through two
 * checkboxes that act as one exclusive pair. The choice is stored per account in preferences under
 * a key made of a fixed prefix and the user id: 0 for dialog, 1 for window. At creation the stored
 * value, 0 by default, selects one box. The checked-change listeners write the value on every
 * change, and the click handlers keep exactly one box checked.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import common.util.PreferenceUtils;

public class NoticePopupRemindType extends LinearLayout{

    public View root;

    public CheckBox dialogCheckBox;
    public CheckBox windowCheckBox;

    public NoticePopupRemindType(Context context) {
        super(context);
        initViews(context);
    }

    public NoticePopupRemindType(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.view_notice_window_type,this);
        // Read before any listener is attached; an account with nothing stored starts on the
        // dialog option.
        int windowType = PreferenceUtils.getInt(getContext(),"notice_floationg_window"+ AccountManager.getInstance().getAccount().getUid(),0);
        dialogCheckBox = findViewById(R.id.cb_selected_dialog);
        windowCheckBox = findViewById(R.id.cb_selected_window);
        // The checkbox toggles itself before this runs, so tapping the checked dialog box first
        // unchecks it and writes 1; setChecked(true) then restores it and writes 0 again, keeping
        // it selected.
        dialogCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dialogCheckBox.setChecked(true);
                if (windowCheckBox.isChecked()){
                    windowCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        windowCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                windowCheckBox.setChecked(true);
                if (dialogCheckBox.isChecked()){
                    dialogCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The stored value follows each change. When the user taps the window box, its own
        // listener writes 1, and unchecking the dialog box here also writes 1, so the final value
        // matches the box left checked.
        dialogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    PreferenceUtils.putInt(getContext(),"notice_floationg_window"+ AccountManager.getInstance().getAccount().getUid(),0);
                }else {
                    PreferenceUtils.putInt(getContext(),"notice_floationg_window"+ AccountManager.getInstance().getAccount().getUid(),1);
                }
            }
        });
        windowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    PreferenceUtils.putInt(getContext(),"notice_floationg_window"+ AccountManager.getInstance().getAccount().getUid(),1);
                }else {
                    PreferenceUtils.putInt(getContext(),"notice_floationg_window"+ AccountManager.getInstance().getAccount().getUid(),0);
                }
            }
        });
        // The listeners are already attached, so checking the box here also writes the stored
        // value back to preferences.
        if (windowType == 0){
            dialogCheckBox.setChecked(true);
        }else {
            windowCheckBox.setChecked(true);

        }
    }
}
