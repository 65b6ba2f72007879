package app.core.group.ui;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

/**
 * Applying to a group that checks its new members.
 */
public class GroupApplyHelper {
    /** The steps of an application: sent (the group as it is now), refused, closed by the user. */
    public interface ApplyListener {
        void onRequestStart();

        void onApplySent(Group group, String msg);

        void onApplyFailed(String errorMsg);

        void onResponse(TData<String> result);

        void onClose();
    }
}
