/*
 * One object implements six ChatNavigator interfaces, and register hands it to ChatNavigator, so
 * other modules reach chat screens, attachment handling, uploads and live status without naming
 * this class. StudyApplication.onCreate calls register at start-up. It holds the application
 * Context, which both upload methods use, and a list of live status callbacks: queryStatus adds to
 * it, removeCallback takes from it, and a reply reaches a callback only while the callback is
 * still listed. handleAttachment sends videos through loadVideo, whose LiveData gives back the
 * attachment with a play URL, or null.
 */
package com.elnoren.mobile.chat;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.GroupChatListFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.NoteImage;
import com.fanzhou.loader.Result;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.attachment.handler.AttachmentPresenter;
import app.core.base.nav.ActivityNavigator;
import app.core.base.net.ApiClient;
import app.core.chat.nav.ChatNavigator;
import app.core.feature.clouddisk.CloudUploadTask;
import app.core.feature.record.api.LiveStatusService;
import app.core.mobile.common.ThreadPools;
import app.course.chat.CourseChatLauncher;
import app.main.core.live.LiveStatusCallback;
import app.media.upload.MediaUploader;
import cloud.belrafen.VideoPlayLoader;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import lib.app.mobile.circle.helper.ActiveTopicOpener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chat module's entries that ChatNavigator hands to the other parts: the group chat list, the member selector,
 * opening and uploading attachments, uploading images and live lessons' status. The application registers them.
 */
public class ChatServices implements ChatNavigator.GroupChatList, ChatNavigator.MemberSelector,
        ChatNavigator.AttachmentService, ChatNavigator.AttachmentUploader, ChatNavigator.ImageUploader,
        ChatNavigator.LiveService {
    /**
     * The application context from register, so no Activity is held; handleAttachment and
     * loadVideo use the context they are given instead.
     */
    private final Context context;
    /**
     * CopyOnWriteArrayList keeps the list consistent when replies and removeCallback run on
     * different threads. A callback passed to queryStatus twice is listed twice, so one
     * removeCallback leaves it still hearing replies.
     */
    private final List<LiveStatusCallback> liveCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Private, so register is the way to get an instance.
     */
    private ChatServices(Context context) {
        this.context = context;
    }

    public static void register(Context context) {
        ChatServices services = new ChatServices(context.getApplicationContext());
        // The same instance goes into every slot of both calls, two here and four below, matching
        // the six interfaces it implements.
        ChatNavigator.register(services, services);
        ChatNavigator.registerAttachments(services, services, services, services);
    }

    @Override
    public void openGroupChatList(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        // Started from the fragment so the result returns to it with requestCode; the activity
        // argument is not read here.
        ActivityNavigator.startForResult(fragment, GroupChatListFragment.class, args, requestCode);
    }

    @Override
    public void openMemberSelector(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        // The Intent is built from the activity but started from the fragment, so the result
        // reaches the fragment.
        fragment.startActivityForResult(new Intent(activity, CreateChatOrAddMemberActivity.class).putExtras(args),
                requestCode);
    }

    /** A video plays, a chat group's card opens the group's chat, a mission its page, a course's chat card the class's chat. */
    @Override
    public void handleAttachment(Context context, Attachment attachment) {
        // The order of these tests sets priority; an attachment that matches none of them is
        // ignored.
        if (attachment.getAtt_video() != null) {
            // The context is cast to LifecycleOwner so the observer ends with that screen; any
            // other kind of context throws ClassCastException.
            loadVideo(context, attachment).observe((LifecycleOwner) context, video -> {
                // Null means no play URL could be had, and nothing plays.
                if (video != null) {
                    new AttachmentPresenter(context).playVideo(video.getCid(), video.getAtt_video().getUrl());
                }
            });
        } else if (attachment.getAtt_chat_group() != null) {
            ChattingActivity.startGroupChat(context, attachment.getAtt_chat_group().getGroupId());
        } else if (attachment.getAtt_mission() != null) {
            // This branch and the course chat branch cast the context to Activity, so they need
            // one.
            ActiveTopicOpener.getInstance().open((Activity) context, attachment);
        } else if (attachment.getAttachmentType() == 15 && attachment.getAtt_chat_course() != null
                && attachment.getAtt_chat_course().getType() == 1) {
            Clazz clazz = new Clazz();
            clazz.chatid = attachment.getAtt_chat_course().getChatid();
            CourseChatLauncher.getInstance().openClassChat((Activity) context, clazz, false);
        }
    }

    /** The attachment with its video's play URL: as it is when it has one, else as the cloud disk gives it. */
    @Override
    public LiveData<Attachment> loadVideo(Context context, Attachment attachment) {
        MutableLiveData<Attachment> data = new MutableLiveData<>();
        // att_video must be non-null here; handleAttachment tests it before calling.
        if (!TextUtils.isEmpty(attachment.getAtt_video().getUrl())) {
            // setValue runs on the caller's thread, so LiveData requires this call to come from
            // the main thread.
            data.setValue(attachment);
            return data;
        }
        // The fetch runs through TaskExecutor; on success the URL is written into the same
        // attachment, so the caller's object changes too.
        TaskExecutor.getInstance().execute(() -> new VideoPlayLoader(context, attachment.getAtt_video()).fetchPlayResult())
                .setCallback(new TaskCallback<Result>() {
                    @Override
                    public void onComplete(Result result) {
                        // Status 1 means success, with the URL as the result's data; any other
                        // status gives null.
                        if (result.getStatus() == 1) {
                            attachment.getAtt_video().setUrl((String) result.getData());
                            data.setValue(attachment);
                        } else {
                            data.setValue(null);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // postValue hands the null over to the main thread, whatever thread
                        // onError runs on.
                        data.postValue(null);
                    }
                });
        return data;
    }

    /** A video attachment goes to the media uploader, whose listeners hear the uploaded attachment. */
    @Override
    public void upload(UploadAttachment attachment) {
        // Any attachment without a video is not uploaded.
        if (attachment.getAttachment().getAtt_video() != null) {
            // file_path must name a local file; the Uri is built from it without checking that the
            // file exists.
            MediaUploader.getInstance(context).uploadUri(context,
                    Uri.fromFile(new File(attachment.getAttachment().getAtt_video().getFile_path())), null);
        }
    }

    /** The image's local file goes to the cloud disk. */
    @Override
    public void upload(NoteImage image) {
        CloudUploadTask task = new CloudUploadTask(new File(image.getLocalPath()), context, 1);
        task.setCallback(new CloudUploadTask.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int cur, int last) {
            }

            @Override
            public void onResult(Result result) {
            }
        });
        // Started on ThreadPools' shared executor, off the caller's thread.
        task.executeOnExecutor(ThreadPools.getExecutor());
    }

    /** Asks the live server for the stream's status; the callback hears it unless removed before. */
    @Override
    public void queryStatus(LiveParams params, LiveStatusCallback callback) {
        // Added before the request is sent, so a removeCallback that comes before the reply keeps
        // the callback from hearing it.
        liveCallbacks.add(callback);
        // A new Retrofit service is made on each call for the live server's base URL; the stream
        // name is the one parameter.
        ApiClient.withBaseUrl("https://live.library.example/").create(LiveStatusService.class)
                .getStatus(params.getStreamName()).enqueue(new Callback<LiveStatus>() {
                    @Override
                    public void onResponse(Call<LiveStatus> call, Response<LiveStatus> response) {
                        // A callback removed in the meantime hears nothing.
                        if (liveCallbacks.contains(callback)) {
                            // Retrofit's body() is null when the HTTP status is not a success, so
                            // here too the callback can get null, as it does on failure.
                            callback.onLiveStatus(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<LiveStatus> call, Throwable t) {
                        if (liveCallbacks.contains(callback)) {
                            callback.onLiveStatus(null);
                        }
                    }
                });
    }

    @Override
    public void removeCallback(LiveStatusCallback callback) {
        // Removes one listing of the callback; a request already sent goes on.
        liveCallbacks.remove(callback);
    }
}
