/*
 * Static actions for a person page. Following sends the request through MineRepository and watches
 * its LiveData with the fragment as owner, then toasts the outcome and asks the fragment to
 * reload. Chatting goes through ChatNavigator, and sharing starts the chat picker with the chosen
 * persons.
 */
package app.core.mobile.person.share;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.contacts.SelPersonInfo;

import app.base.user.mine.TMsgListLoader;
import app.common.util.ToastUtils;
import app.core.base.net.ApiResult;
import app.core.mobile.message.ChatNavigator;
import app.mine.MineRepository;

/**
 * A person page's actions: follow or unfollow, chat, share the contact.
 */
public class ContactShareHelper {

    /** Follows (or unfollows) the user on the server; the person page then reloads its state. */
    public static void setAttention(Fragment fragment, UserProfile user, boolean follow, int type) {
        // LiveData drops its observers once their owner is destroyed, so updates stop with the
        // fragment.
        LiveData<ApiResult<ResponseResult<String>>> live = new MineRepository().setAttention(user.getPuid(), user.getUid(), follow);
        live.observe(fragment, result -> {
            // Loading updates are skipped, and so is any result that arrives once the fragment has
            // no context to toast in.
            if (result.isLoading() || fragment.getContext() == null) {
                return;
            }
            // Success needs both a completed request and a body whose result is 1. A completed
            // request with any other result shows the body's errorMsg, and a failed request shows
            // its own message.
            if (result.isSuccess() && result.getData().getResult() == 1) {
                ToastUtils.showRes(fragment.getContext(), follow ? R.string.personal_info_followed : R.string.personal_info_unfollowed);
                // Only a fragment that implements TMsgListLoader reloads; any other fragment just
                // gets the toast.
                if (fragment instanceof TMsgListLoader) {
                    ((TMsgListLoader) fragment).reload();
                }
            } else {
                ToastUtils.show(fragment.getContext(), result.isSuccess() ? result.getData().getErrorMsg() : result.getMessage());
            }
        });
    }

    public static void startChat(Context context, UserProfile user) {
        ChatNavigator.getInstance().open(context, user);
    }

    /** Shares the persons as contact cards into the chat that the user picks (CreateChatOrAddMemberActivity). */
    public static void shareContact(Fragment fragment, SelPersonInfo persons) {
        fragment.startActivity(new Intent(fragment.getContext(), CreateChatOrAddMemberActivity.class)
                .putExtra("selPersonInfo", persons));
    }
}
