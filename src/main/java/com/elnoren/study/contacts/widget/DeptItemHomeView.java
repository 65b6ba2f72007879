/*
 * Binds a department's name and user count into a row inflated from XML. Views are found in
 * onFinishInflate, so setIndicatorsVisible and setDepartmentInfo work only after inflation.
 * setIndicatorsVisible records whether counts may show, and setDepartmentInfo then shows the count
 * only if that flag holds and the count is at least zero.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;

/** A row of the contacts home: a department, unit or entry name with its person count (hidden at -1). */
public class DeptItemHomeView extends LinearLayout {
    public TextView nameView;
    private TextView countView;
    private View newView;
    private View arrowView;
    /**
     * Remembered so that a later setDepartmentInfo cannot show a count that setIndicatorsVisible
     * hid.
     */
    private boolean countVisible = true;

    public DeptItemHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.tv_name);
        countView = findViewById(R.id.tv_count);
        newView = findViewById(R.id.iv_new);
        arrowView = findViewById(R.id.iv_arrow);
    }

    /** Shows or hides the count, the new mark and the arrow. */
    public void setIndicatorsVisible(boolean count, boolean isNew, boolean arrow) {
        countVisible = count;
        countView.setVisibility(count ? VISIBLE : GONE);
        newView.setVisibility(isNew ? VISIBLE : GONE);
        arrowView.setVisibility(arrow ? VISIBLE : GONE);
    }

    public void setDepartmentInfo(ContactsDepartmentInfo dept) {
        nameView.setText(dept.getName());
        countView.setText(String.valueOf(dept.getUsercount()));
        // For example, usercount -1 hides the count even when countVisible is true, while
        // usercount 0 shows "0". The text is set first, so a count shown later is never stale.
        countView.setVisibility(countVisible && dept.getUsercount() >= 0 ? VISIBLE : GONE);
    }
}
