package app.core.chat.nav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The entries to the chat screens that other parts open: the chat module registers them. Until it does (it is
 * not in this build) they open nothing.
 */
public class ChatNavigator {
    public interface GroupChatList {
        void openGroupChatList(Activity activity, Fragment fragment, Bundle args, int requestCode);
    }

    public interface MemberSelector {
        void openMemberSelector(Activity activity, Fragment fragment, Bundle args, int requestCode);
    }

    private static GroupChatList groupChatList = (activity, fragment, args, requestCode) -> { };
    private static MemberSelector memberSelector = (activity, fragment, args, requestCode) -> { };

    public static void register(GroupChatList list, MemberSelector selector) {
        groupChatList = list;
        memberSelector = selector;
    }

    public static GroupChatList getGroupChatList() {
        return groupChatList;
    }

    public static MemberSelector getMemberSelector() {
        return memberSelector;
    }
}
