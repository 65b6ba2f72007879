/*
 * Sends an add-topic request to the server, carrying the user's puid, the group's bbsid and the
 * attachments as JSON. The request runs on TaskExecutor and its reply is parsed into TData. The
 * caller's AsyncCallback hears onPreExecute at once on the calling thread, and then onPostExecute
 * with the reply, or with null on any failure.
 */
package app.core.group;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.net.http.HttpClient2;
import app.config.ApiUrls;
import common.async.AsyncCallback;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import lib.json.GsonProvider;

/**
 * Posts attachments to a group as a new topic of their own; the callback gets the server's reply (TData) or null.
 */
public class TopicAttachmentSender {
    private static final TopicAttachmentSender INSTANCE = new TopicAttachmentSender();

    public static TopicAttachmentSender getInstance() {
        return INSTANCE;
    }

    public void send(Activity activity, Group group, Account account, List<Attachment> attachments, final AsyncCallback callback) {
        // Built on the caller's thread, before the task starts, so the background code only reads
        // a finished map.
        final Map<String, String> fields = new HashMap<>();
        fields.put("puid", account.getPuid());
        fields.put("bbsid", group.getBbsid());
        // The attachment list travels as one JSON text in a single parameter.
        fields.put("attachment", GsonProvider.getGson().toJson(attachments));
        // Runs before the task is queued, so a progress view can appear before any result comes
        // back.
        callback.onPreExecute();
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                try {
                    return GsonProvider.getGson().fromJson(HttpClient2.getWithParams(ApiUrls.addTopicUrl(), fields),
                            new TypeToken<TData<String>>() {
                            }.getType());
                } catch (Exception e) {
                    // Network errors and unparsable replies both end here, so the callback cannot
                    // tell them apart from a failed task, which also gives null.
                    return null;
                }
            }
        }).setCallback(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> result) {
                callback.onPostExecute(result);
            }

            @Override
            public void onError(Throwable error) {
                // Failures of the task itself are reported the same way as a failed request: as a
                // null result.
                callback.onPostExecute(null);
            }
        });
    }
}
