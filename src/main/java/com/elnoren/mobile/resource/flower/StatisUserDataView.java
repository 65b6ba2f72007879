package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.account.model.Account;

/**
 * A row of a user's statistic counts: each count over its name.
 */
public class StatisUserDataView extends LinearLayout {
    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the counts of the data; returns how many are shown (0 when there is nothing to show). */
    public int bindData(UserFlowerData data, Account account) {
        removeAllViews();
        if (data == null || data.getItems() == null || account == null) {
            return 0;
        }
        for (UserFlowerData.Item item : data.getItems()) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(item.getCount() + "\n" + item.getName());
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return getChildCount();
    }
}
