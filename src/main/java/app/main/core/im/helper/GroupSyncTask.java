package app.main.core.im.helper;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;

import org.json.JSONObject;

import app.base.net.http.HttpClient2;
import app.config.ApiUrls;
import common.async.AsyncCallback;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;

/**
 * Brings the members of the selected groups into each group's chat on the server. The callback hears
 * onPreExecute, then onPostExecute with 1 when every group was synced, else 0.
 */
public class GroupSyncTask {
    private final SelPersonInfo selPersonInfo;
    private final AsyncCallback callback;

    public GroupSyncTask(Context context, SelPersonInfo selPersonInfo, AsyncCallback callback) {
        this.selPersonInfo = selPersonInfo;
        this.callback = callback;
    }

    /** chatId names the chat to sync into; empty for each group's own. */
    public void start(final String chatId, final String type) {
        callback.onPreExecute();
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        TaskExecutor.getInstance().execute(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                try {
                    for (Group group : selPersonInfo.list_group) {
                        String reply = HttpClient2.get(ApiUrls.syncGroupChatUrl(puid, group.getId(), chatId));
                        if (new JSONObject(reply).optInt("result") != 1) {
                            return 0;
                        }
                    }
                    return 1;
                } catch (Exception e) {
                    return 0;
                }
            }
        }).setCallback(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer result) {
                callback.onPostExecute(result);
            }

            @Override
            public void onError(Throwable error) {
                callback.onPostExecute(0);
            }
        });
    }
}
