/*
 * Sends a join request for one group on a background task and reports the outcome on the main
 * thread. A group whose isCheck is 1 is joined by application. That path also calls the
 * ApplyListener, which hears the start and the outcome in place of onSuccess or onFailure. The
 * JoinListener always hears onStart first and onFinish last. setJoinListener must be called before
 * requestJoin, because every step calls the listener without a null check.
 */
package app.core.group.ui;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.base.net.http.HttpClient2;
import app.config.ApiUrls;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import lib.json.GsonProvider;

/**
 * Joins the user to a group: at once, or by an application (with its message) when the group checks new members.
 */
public class GroupJoinHelper {
    /** The steps of a join, on the main thread. */
    public interface JoinListener {
        void onStart();

        void onSuccess();

        void onFailure(String errorMsg);

        void onResponse(TData<String> result);

        void onFinish();
    }

    private final Activity activity;
    private final Group group;
    private JoinListener listener;

    private GroupJoinHelper(Activity activity, Group group) {
        this.activity = activity;
        this.group = group;
    }

    /**
     * Returns a new helper bound to this activity and group; nothing is shared between helpers.
     */
    public static GroupJoinHelper create(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        return new GroupJoinHelper(activity, group);
    }

    public void setJoinListener(JoinListener listener) {
        this.listener = listener;
    }

    /** Sends the join request; message is the application's text for a group that checks (null: none). */
    public void requestJoin(View parent, final String message, final GroupApplyHelper.ApplyListener applyListener) {
        // This is decided once per request, so the outcome is routed by the group's state as it
        // was when the request was sent.
        final boolean apply = group.getIsCheck() == 1;
        // A null message goes into the URL as an empty string.
        final String url = ApiUrls.joinGroupUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(),
                message == null ? "" : message);
        listener.onStart();
        if (apply) {
            // applyListener must be non-null whenever the group checks its members.
            applyListener.onRequestStart();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                try {
                    return GsonProvider.getGson().fromJson(HttpClient2.get(url), new TypeToken<TData<String>>() {
                    }.getType());
                } catch (Exception e) {
                    // Any exception, whether from the network or from JSON parsing, becomes a null
                    // result, which onComplete handles as a failure with a null message.
                    return null;
                }
            }
        }).setCallback(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> result) {
                listener.onResponse(result);
                // Only result 1 counts as success. For example, a result of 0 with apply true goes
                // to onApplyFailed with the server's message.
                if (result == null || result.getResult() != 1) {
                    String error = result == null ? null : result.getErrorMsg();
                    if (apply) {
                        applyListener.onApplyFailed(error);
                    } else {
                        listener.onFailure(error);
                    }
                } else if (apply) {
                    // On the apply path the raw response reaches both listeners' onResponse.
                    // onApplySent then gets the response's data string as its message.
                    applyListener.onResponse(result);
                    applyListener.onApplySent(group, result.getData());
                } else {
                    listener.onSuccess();
                }
                listener.onFinish();
            }

            @Override
            public void onError(Throwable error) {
                // This path tells only the JoinListener, with a null message; the ApplyListener is
                // not called.
                listener.onFailure(null);
                listener.onFinish();
            }
        });
    }
}
