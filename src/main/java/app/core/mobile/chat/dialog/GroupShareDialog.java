package app.core.mobile.chat.dialog;

import android.content.Context;

import com.elnoren.mobile.R;

/**
 * Shows a group's invite code, with a button to forward the invitation into a chat.
 */
public class GroupShareDialog extends ClassShareDialog {
    public GroupShareDialog(Context context) {
        super(context);
    }

    @Override
    protected int getTitleRes() {
        return R.string.chat_group_invite_code;
    }
}
