/*
 * Shows one IM conversation, lets the user send text, pictures and videos into it, and, for
 * groups, shows and fills a group header. Extras are read first, because the conversation id and
 * group flag they set decide the conversation type, the header and the chat type of every message
 * sent. ChatRecordAdapter owns the rows: it shares the items list with ChatAdapter, loads local
 * and server history, and does the sending. Videos go through the shared MediaUploader and come
 * back through the upload callbacks, which this screen registers in onCreate and removes in
 * onDestroy together with its EventBus subscription.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.widget.ConversationGroupHeader;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import app.core.chat.nav.ChatNavigator;
import app.core.mobile.chat.ChatAdapter;
import app.core.mobile.chat.ChatMessageItem;
import app.core.mobile.chat.event.ConversationRefreshEvent;
import app.core.mobile.chat.api.ChatApi;
import app.media.upload.ChatManager;
import app.media.upload.ChatRecordAdapter;
import app.media.upload.CourseInfoCache;
import app.media.upload.MediaUploader;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import contacts.loader.ContactLoader;
import files.browse.SelectIntents;
import lib.json.GsonProvider;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A conversation: its messages (with the server's record of it), a text box to send and pictures or videos to send;
 * a group conversation shows the group's header above its messages. A tap on a picture opens the image viewer, on
 * an attachment the attachment. Extras, by opener: "conversationId" and "isGroup"; "userId" and "userName"
 * (ChatNavigator.open), with "courseInfo", the course the chat is about (ChatCardSender); "imGroupName", a group's
 * chat (the group home), with "chatCourseInfo", a class chat's course for the group header (the online class).
 */
public class ChattingActivity extends BaseActivity implements ConversationGroupHeader.GroupHeaderListener,
        MediaUploader.UploadListener {
    /**
     * Request code that ties the media picker's result back to onActivityResult.
     */
    private static final int REQUEST_MEDIA = 1;
    /**
     * Lower-case extensions sent as videos through the uploader; any other picked file is sent as
     * an image.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mov", "3gp");
    private String conversationId;
    private boolean isGroup;
    private ChatRecordAdapter recordAdapter;
    private ChatAdapter adapter;
    /**
     * Uri strings of the videos this screen started uploading; the uploader is shared, so its
     * callbacks also report uploads begun elsewhere.
     */
    private final Set<String> uploadingVideos = new HashSet<>();

    public static void startGroupChat(Context context, String groupId) {
        context.startActivity(new Intent(context, ChattingActivity.class)
                .putExtra("conversationId", groupId).putExtra("isGroup", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        // Must run before anything else reads conversationId or isGroup, since the extras can
        // change both.
        readConversation(getIntent());
        ListView listView = findViewById(R.id.lv_messages);
        List<ChatMessageItem> items = new ArrayList<>();
        adapter = new ChatAdapter(this, items, findViewById(R.id.tv_empty));
        if (isGroup) {
            // Groups get the header; one-to-one chats instead look up the other person and redraw
            // the rows once found.
            addGroupHeader(listView, getIntent().getParcelableExtra("chatCourseInfo"));
        } else {
            ContactLoader.getInstance(this).findPerson(conversationId, new ContactLoader.ContactCallback() {
                @Override
                public void onFound(ContactPersonInfo person) {
                    runOnUiThread(adapter::notifyDataSetChanged);
                }

                @Override
                public void onNotFound() {
                }
            });
        }
        listView.setAdapter(adapter);
        // Only message rows open something; the group header and any row without a message are
        // skipped.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof ChatMessageItem && ((ChatMessageItem) item).message != null) {
                openMessage((ChatMessageItem) item);
            }
        });
        recordAdapter = new ChatRecordAdapter(this, items);
        recordAdapter.setListView(listView);
        recordAdapter.setAdapter(adapter);
        recordAdapter.setLoadUserFromWeb(true);
        // The last argument creates the conversation when absent, so it is non-null here; the type
        // must match isGroup or a different conversation would be used.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        // Loads up to the latest 20 stored messages before the adapter is given the conversation.
        conversation.loadMoreMsgFromDB(null, 20);
        recordAdapter.setConversation(conversation);
        // The rows are built again once the server's record is in, so that a first build still under way cannot hide it.
        recordAdapter.loadChatRecords(0, record -> recordAdapter.reloadAndScrollBottom());
        EditText input = findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            String text = input.getText().toString();
            // Whitespace-only input is not sent, but a real message is sent untrimmed.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            send(EMMessage.createTxtSendMessage(text, conversationId), null);
            input.setText("");
        });
        findViewById(R.id.btn_media).setOnClickListener(v -> {
            SelectOptions options = new SelectOptions();
            // Image and video extensions together; onActivityResult splits them with
            // VIDEO_EXTENSIONS.
            options.setAcceptFileExtensions(Arrays.asList("jpg", "jpeg", "png", "gif", "mp4", "mov", "3gp"));
            startActivityForResult(SelectIntents.createIntent(this, options), REQUEST_MEDIA);
        });
        // Paired with the removals in onDestroy so that a closed screen gets no more upload
        // callbacks or events.
        MediaUploader.getInstance(this).addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        MediaUploader.getInstance(this).removeListener(this);
        super.onDestroy();
    }

    /** The conversation changed elsewhere (cleared from the group's header, sent): its rows are built again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationRefresh(ConversationRefreshEvent event) {
        // Events for other conversations are skipped, so only this conversation's rows are
        // rebuilt.
        if (TextUtils.equals(event.getConversationId(), conversationId)) {
            recordAdapter.reloadAndScrollBottom();
        }
    }

    /** The conversation that the opener's extras name. */
    private void readConversation(Intent intent) {
        // Starts from the generic extras; "userId" or "imGroupName" then override the id, and
        // "imGroupName" also forces group mode.
        conversationId = intent.getStringExtra("conversationId");
        isGroup = intent.getBooleanExtra("isGroup", false);
        if (intent.hasExtra("userId")) {
            conversationId = intent.getStringExtra("userId");
            // "userId" keeps isGroup as the "isGroup" extra left it, false by default.
            setTitle(intent.getStringExtra("userName"));
        } else if (intent.hasExtra("imGroupName")) {
            conversationId = intent.getStringExtra("imGroupName");
            isGroup = true;
        }
        ChatCourseInfo courseInfo = intent.getParcelableExtra("courseInfo");
        // The course is cached by the other user's id only for one-to-one chats with a known id;
        // groups take their course through the header instead.
        if (courseInfo != null && !isGroup && conversationId != null) {
            CourseInfoCache.getInstance(this).putCourseInfo(conversationId, courseInfo);
        }
    }

    /** The group's header, filled once the group is loaded; a user who is not in the group yet joins it first. */
    private void addGroupHeader(ListView listView, ChatCourseInfo courseInfo) {
        ConversationGroupHeader header = new ConversationGroupHeader(this);
        header.setChatCourseInfo(courseInfo);
        header.setGroupInfoHeaderListener(this);
        // Added as a non-selectable header, so taps on it do not reach the item click listener.
        listView.addHeaderView(header, null, false);
        TaskExecutor.getInstance().execute(() -> {
            try {
                // Joins first when needed so that fetching the group works for a newcomer; any IM
                // error makes the result null.
                if (!ChatManager.getInstance(this).isInGroup(conversationId)) {
                    EMClient.getInstance().groupManager().joinGroup(conversationId);
                }
                return ChatManager.fetchGroupFromServer(conversationId);
            } catch (HyphenateException e) {
                return null;
            }
        }).observe(this, new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                // A null group (failed join or fetch) leaves the title and header as they were.
                if (group != null) {
                    setTitle(group.getGroupName());
                    header.setGroupData(group);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private void openMessage(ChatMessageItem item) {
        if (item.message.getType() == EMMessage.Type.IMAGE) {
            recordAdapter.previewImages(item.message, false);
        } else if (item.attachment != null) {
            ChatNavigator.getAttachmentService().handleAttachment(this, item.attachment);
        }
    }

    private void send(EMMessage message, Attachment attachment) {
        // The chat type must be set before sending, or a group id would be treated as a one-to-one
        // recipient.
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (attachment != null) {
            // Stored as JSON in the "attachment" attribute, which uploadMessageInfo reads back.
            message.setAttribute("attachment", GsonProvider.getGson().toJson(attachment));
        }
        recordAdapter.sendMessageWithAttachment(message, attachment, false);
    }

    /** Pictures go as image messages; videos go through the media uploader and then as their attachment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a missing result does nothing.
        if (requestCode != REQUEST_MEDIA || resultCode != RESULT_OK || data == null) {
            return;
        }
        Result result = data.getParcelableExtra(SelectIntents.resultKey);
        for (Uri uri : result.fileUriList) {
            String path = uri.getPath();
            // The extension is the part after the last dot, lower-cased: "/x/Clip.MP4" gives
            // "mp4", a video.
            if (VIDEO_EXTENSIONS.contains(path.substring(path.lastIndexOf('.') + 1).toLowerCase())) {
                // Remembered so that the upload callbacks can tell this screen's uploads from
                // others.
                uploadingVideos.add(uri.toString());
                MediaUploader.getInstance(this).uploadWithNetworkCheck(this, uri, null);
            } else {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                message.addBody(new EMImageMessageBody(new File(path)));
                // The recipient is set by hand here, unlike text messages, which get it from
                // createTxtSendMessage.
                message.setTo(conversationId);
                send(message, null);
            }
        }
    }

    @Override
    public void onUploadSuccess(MediaUploader.UploadTask task, Attachment data) {
        // remove is true only for an upload this screen started and only once, so each video is
        // sent at most once, as a text message carrying the uploaded attachment.
        if (uploadingVideos.remove(task.getUri())) {
            send(EMMessage.createTxtSendMessage(getString(R.string.chat_video), conversationId), data);
        }
    }

    @Override
    public void onUploadError(MediaUploader.UploadTask task, String errorMsg) {
        // Only this screen's failed uploads are shown, and the uri is dropped so that a later
        // success cannot send it.
        if (uploadingVideos.remove(task.getUri())) {
            ToastUtils.show(this, errorMsg);
        }
    }

    @Override
    public void onUploadStart(MediaUploader.UploadTask task) {
    }

    @Override
    public void onUpdate(MediaUploader.UploadTask task) {
    }

    /** Invite and settings pick contacts to add to the group. */
    @Override
    public void onAddMember() {
        // The picker adds the chosen contacts to this conversation's group through "imGroupName".
        startActivity(new Intent(this, CreateChatOrAddMemberActivity.class).putExtra("imGroupName", conversationId));
    }

    @Override
    public void onGroupManage() {
        // Group management opens the same member picker.
        onAddMember();
    }

    @Override
    public void onSearch() {
        // The search also matches senders' names.
        startActivity(new Intent(this, ChatRecordSearchActivity.class).putExtra("conversationId", conversationId)
                .putExtra("searchByMember", true));
    }

    @Override
    public void onGroupNameClick(EMGroup group) {
    }

    @Override
    public void onHistoryFile() {
    }

    /** The group goes to the report screen as the content reported. */
    @Override
    public void onReport() {
        Bundle args = new Bundle();
        args.putString("type", "group");
        args.putString("sourceIdstr", conversationId);
        // The title is the group's name once the group has loaded, and until then whatever title
        // was set before.
        args.putString("sourceContent", getTitle().toString());
        startActivity(new Intent(this, GroupReportActivity.class).putExtra("args", args));
    }

    @Override
    public void onGroupPublicClick(ChatGroupPublicBean groupPublic) {
    }

    @Override
    public void onAssociateCourse() {
    }

    @Override
    public void onGroupQRCodeRefresh() {
    }

    @Override
    public void onOneKeyGroup() {
    }

    /** Group read receipts are on when the group asks for them. */
    public boolean isReadReceiptEnabled() {
        // Only groups can have receipts; mode 1 of the cached group turns them on.
        return isGroup && ChatManager.getReadReceiptMode(ChatManager.getGroupCached(conversationId)) == 1;
    }

    /** Records a sent text message, with its attachment, in the server's chat record of its conversation. */
    public static void uploadMessageInfo(Context context, EMMessage message) {
        // Only text messages are recorded.
        if (!(message.getBody() instanceof EMTextMessageBody)) {
            return;
        }
        // Null when the message has no attachment, and the extra field is then sent as null.
        String attachment = message.getStringAttribute("attachment", null);
        // The attachment JSON string is wrapped again as {"attachment": "<that string>"}, so the
        // server receives it encoded twice.
        ApiClient.withBaseUrl("https://im.example/").create(ChatApi.class)
                .uploadRecord(message.conversationId(), message.getMsgId(), message.getMsgTime(),
                        ((EMTextMessageBody) message.getBody()).getMessage(),
                        attachment == null ? null
                                : GsonProvider.getGson().toJson(Collections.singletonMap("attachment", attachment)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }
}
