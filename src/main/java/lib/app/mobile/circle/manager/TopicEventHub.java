/*
 * One shared instance serves all topic screens. Each topic action builds a URL from the account's
 * puid and the topic uuid and runs it through request(): onStart on the caller's thread, the GET
 * in a background task, then the parsed Result handed to onComplete. The notify methods fan each
 * change out to every registered TopicListener; the copy-on-write list lets a listener add or
 * remove itself during a notification. openTopic packs the group, topic, folders, class item and
 * origin into an "args" bundle for the topic body screen.
 */
package lib.app.mobile.circle.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.net.http.HttpClient2;
import app.config.ApiUrls;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;

/**
 * Group state that the topic screens share: whether each group shows its members' pictures; the topic actions
 * (delete, top, choice, praise) sent to the server, and the changes they make told to every open topic list.
 */
public class TopicEventHub {
    private static final TopicEventHub INSTANCE = new TopicEventHub();
    /**
     * Keyed by group id; a later setShowPic replaces the earlier value, and synchronized guards
     * the HashMap against concurrent writers.
     */
    private final Map<String, Integer> showPic = new HashMap<>();
    private final List<TopicListener> listeners = new CopyOnWriteArrayList<>();

    /** Hears the changes made to topics. */
    public interface TopicListener {
        void onStatusChanged(String cmd, int action, String msg);

        void onTopicTopped(Topic topic);

        void onTopicUntopped(Topic topic);

        void onTopicChoiceChanged(Topic topic);

        void onTopicDeleted(Topic topic);

        void onTopicUpdated(Topic topic);

        void onDataChanged();

        void onReloadRequested();
    }

    /** A request's start and its result (status 1 done, 0 refused with the message), on the main thread. */
    public interface RequestCallback {
        void onStart(Topic topic);

        void onComplete(Topic topic, Result result);
    }

    public static TopicEventHub getInstance() {
        return INSTANCE;
    }

    public synchronized void setShowPic(String groupId, int value) {
        showPic.put(groupId, value);
    }

    public void addTopicListener(TopicListener listener) {
        listeners.add(listener);
    }

    public void removeTopicListener(TopicListener listener) {
        listeners.remove(listener);
    }

    public void notifyTopicDeleted(Topic topic) {
        for (TopicListener listener : listeners) {
            listener.onTopicDeleted(topic);
        }
    }

    public void notifyTopicTopped(Topic topic) {
        for (TopicListener listener : listeners) {
            listener.onTopicTopped(topic);
        }
    }

    public void notifyTopicUntopped(Topic topic) {
        for (TopicListener listener : listeners) {
            listener.onTopicUntopped(topic);
        }
    }

    public void notifyTopicChoiceChanged(Topic topic) {
        for (TopicListener listener : listeners) {
            listener.onTopicChoiceChanged(topic);
        }
    }

    /** Deletes the topic, with the reason a moderator gives. */
    public void requestDelete(Activity activity, Group group, Topic topic, String reason, RequestCallback callback) {
        // The reason travels in the delete URL together with the group's bbsid and the topic uuid.
        request(ApiUrls.deleteTopicUrl(puid(), group.getBbsid(), topic.getUuid(), reason), topic, callback);
    }

    /** Sets the topic on top, or takes it off when it is on top. */
    public void requestTop(Activity activity, Topic topic, RequestCallback callback) {
        // The flag sent is the opposite of the current state: top 1 sends 0 to take it off, any
        // other value, such as 0, sends 1.
        request(ApiUrls.topTopicUrl(puid(), topic.getUuid(), topic.getTop() == 1 ? 0 : 1), topic, callback);
    }

    /** Marks the topic as essence (choice), or takes the mark off. */
    public void requestChoice(Activity activity, Topic topic, RequestCallback callback) {
        request(ApiUrls.choiceTopicUrl(puid(), topic.getUuid(), topic.getChoice() == 1 ? 0 : 1), topic, callback);
    }

    /** Praises the topic, or takes the praise back when it is praised (the list flips its own state at once). */
    public void praiseTopic(Activity activity, Topic topic) {
        // With a null callback, request() skips both onStart and onComplete, so nothing reports
        // whether the server accepted the praise.
        request(ApiUrls.praiseTopicUrl(puid(), topic.getUuid(), topic.getIsPraise() == 1 ? 0 : 1), topic, null);
    }

    public void openTopic(Activity activity, Group group, Topic topic, ArrayList<TopicFolder> folders, int position,
                          boolean showKeyboard, int from, CourseGroupClassItem classItem, ChatCourseInfo clazzData) {
        Intent intent = topicIntent(activity, group, topic, folders, classItem, from);
        // This is the same bundle topicIntent put in, so the position and keyboard flag added here
        // travel with the intent.
        Bundle args = intent.getBundleExtra("args");
        args.putInt("position", position);
        args.putBoolean("showKeyboard", showKeyboard);
        // clazzData goes as a top-level extra beside "args", not inside the bundle.
        intent.putExtra("clazzData", clazzData);
        activity.startActivity(intent);
    }

    public void openTopic(Activity activity, Group group, Topic topic, ArrayList<TopicFolder> folders,
                          CourseGroupClassItem classItem, int from) {
        activity.startActivity(topicIntent(activity, group, topic, folders, classItem, from));
    }

    private static Intent topicIntent(Context context, Group group, Topic topic, ArrayList<TopicFolder> folders,
                                      CourseGroupClassItem classItem, int from) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putParcelable("topic", topic);
        // Copies folders into an ArrayList of Parcelable, the element type putParcelableArrayList
        // takes; a null folders list throws here.
        args.putParcelableArrayList("folderlist", new ArrayList<Parcelable>(folders));
        args.putParcelable("courseGroupClassInfo", classItem);
        args.putInt("from", from);
        return new Intent(context, TopicBodyActivity.class).putExtra("args", args);
    }

    private static String puid() {
        // Needs a signed-in account: getAccount() is dereferenced directly.
        return AccountManager.getInstance().getAccount().getPuid();
    }

    private static void request(final String url, final Topic topic, final RequestCallback callback) {
        if (callback != null) {
            // onStart runs before the task is queued, so the caller can show progress before any
            // network work begins.
            callback.onStart(topic);
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Result>() {
            @Override
            public Result doInBackground() {
                Result result = new Result();
                try {
                    // An exception from the GET or from parsing is caught and turned into a
                    // network-failure message, so onComplete still receives a Result.
                    result.setRawData(HttpClient2.get(url));
                    DataParser.parseResultStatus(null, result);
                } catch (Exception e) {
                    result.setMessage("网络请求失败");
                }
                return result;
            }
        }).setCallback(new TaskCallback<Result>() {
            @Override
            public void onComplete(Result result) {
                if (callback != null) {
                    callback.onComplete(topic, result);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }
}
