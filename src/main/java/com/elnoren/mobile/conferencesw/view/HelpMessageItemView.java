package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;

/**
 * One group's call for help, as the host sees it: a click answers it (1), a long click turns it down (2).
 */
public class HelpMessageItemView extends TextView {
    public interface HelpMessageListener {
        void onHelpMessageAction(int action, HelpMessage message);
    }

    public HelpMessageItemView(Context context, final HelpMessage message, final HelpMessageListener listener) {
        super(context);
        setText(context.getString(R.string.course_online_group_help_call, message.getGroupId()));
        setOnClickListener(v -> listener.onHelpMessageAction(1, message));
        setOnLongClickListener(v -> {
            listener.onHelpMessageAction(2, message);
            return true;
        });
    }
}
