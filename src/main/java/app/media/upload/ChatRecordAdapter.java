/*
 * Backs a chat screen's message list: it turns an EMConversation's messages into ChatMessageItem
 * rows, applies them to the shared messages list on the main thread, and sends, resends,
 * acknowledges and revokes messages through the chat SDK. Loading work goes through runOnWorker,
 * and results come back as MSG_LOAD_DATA and scroll messages to handler, which is the only place
 * the list contents are replaced and the ChatAdapter notified. Callers are expected to set
 * listView, adapter and chatMode before setConversation, because setConversation starts the first
 * load and most methods dereference conversation and listView. Server history from loadChatRecords
 * is parsed, converted into local messages and inserted into the conversation before a reload.
 * Sender profiles for group chats are fetched in batches through a queue of pending user ids.
 */
package app.media.upload;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.SupportActivity;
import android.text.TextUtils;
import android.widget.ListView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.ChatRecord;
import com.elnoren.mobile.chat.bean.DataChatRecord;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.MessageLimiteEntity;
import com.elnoren.mobile.chat.dao.MessageLimiteDatabase;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.common.PreviewConfig;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.cache.FileCacheUtil;
import lib.json.GsonProvider;
import app.base.util.ActivityUtils;
import app.common.util.AudioUtil;
import app.common.util.DensityUtils;
import app.file.FileUtils;
import app.common.util.ToastUtils;
import app.core.common.base.AppContext;
import app.core.common.log.Logger2;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.core.base.net.converter.ResponseConverter;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.util.ResultCallback2;
import contact.sync.ContactCache;
import contacts.loader.ContactLoader;
import contact.sync.ContactManager;
import app.core.mobile.attachment.AttachmentParser;
import app.core.mobile.chat.ChatAdapter;
import app.core.mobile.chat.ChatMessageItem;
import app.core.mobile.chat.api.ChatApi;
import app.core.mobile.chat.event.ChatListRefreshEvent;
import app.core.mobile.chat.event.ConversationRefreshEvent;
import app.core.mobile.chat.helper.AttachmentCache;
import app.core.mobile.chat.helper.ChatMessageUtils;
import app.core.mobile.chat.helper.LocalTipSender;
import app.core.mobile.chat.helper.MessageSender;
import app.core.mobile.chat.ui.selection.ChatEventBus;
import app.main.ui.base.BaseListAdapter;
import app.core.mobile.chat.ChatConstants;
import app.core.mobile.common.ThreadPools;
import app.core.mobile.image.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChatRecordAdapter extends BaseListAdapter {
    /**
     * Host screen: it is finished when attachment prefetch fails, cast to SupportActivity to
     * observe API results, and used to open the image viewer.
     */
    private Activity activity;
    /**
     * Same list object the caller passed in. Only applyMessages changes its contents, with clear
     * plus addAll on the main thread, so the ChatAdapter's reference stays valid.
     */
    private List<ChatMessageItem> messages;
    /**
     * Size of messages just before the last replacement. MSG_SCROLL_TO uses it to find the rows
     * that were already on screen; for example, 20 rows growing to 35 leaves loadedOffset at 20.
     */
    private int loadedOffset = 0;
    private ChatAdapter adapter;
    private ListView listView;
    /**
     * what codes for handler; only messages with these codes are acted on in handleMessage.
     */
    private static final int MSG_LOAD_DATA = 0;
    public static final int MSG_SCROLL_BOTTOM = 1;//定位到底部
    private static final int MSG_SCROLL_TO = 2;//从某条消息开始
    private static final int MSG_SHOW_TOAST = 3;
    private static final int MSG_LOCATE = 4;
    private static final int MSG_REFRESH = 5;

    /**
     * Receives some send failures from MessageSendCallback.onError. While it is null, only a
     * chat-room failure with code 602 produces a tip.
     */
    private EMCallBack errorCallback;

    /**
     * Two neighbouring rows more than one minute apart both get a time header in buildItems.
     */
    private static final long MESSAGE_GROUP_GAP_MS = 60 * 1000L;
    /**
     * Gate for loadOlderMessages. Callers set it, and loadOlderMessages clears it when a database
     * search returns no messages.
     */
    private boolean hasMoreHistory = false;
    /**
     * True from refresh until applyMessages runs, so loadOlderMessages does nothing while a
     * rebuild is pending.
     */
    private boolean refreshing = false;
    /**
     * When true, buildItems adds an extra tip row at index 1.
     */
    private boolean peerNotInstalled = false;
    /**
     * Time of the last login attempt started by checkLoginAndRetry, used to allow at most one
     * attempt every 30 seconds.
     */
    private long lastLoginCheckTime = 0;
    /**
     * Enables sender-profile fetching in loadUsersFromWeb. It is only set through
     * setLoadUserFromWeb.
     */
    private boolean loadUserFromWeb;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. All list
     * changes and scrolls below therefore run on that thread, which needs to be the UI thread.
     */
    private Handler handler = new Handler() {
        // Replaces the list contents with a freshly built set. A null set, which buildItems
        // returns when the conversation has no message list, leaves the rows unchanged.
        private void applyMessages(List<ChatMessageItem> items) {
            // Cleared before the null check so that a failed build cannot leave loadOlderMessages
            // blocked.
            refreshing = false;
            if (items == null) {
                return;
            }
            // Captured before clear so that a following MSG_SCROLL_TO knows how many rows existed
            // before the reload.
            loadedOffset = messages.size();
            messages.clear();
            messages.addAll(items);

            // The adapter may not be attached yet. The empty view follows the new row count.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.setEmptyVisible(messages.isEmpty());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    applyMessages((List<ChatMessageItem>) msg.obj);
                    break;
                case MSG_SCROLL_BOTTOM:
                    // Selects the position equal to the adapter count, one past the last index, so
                    // the list lands at the bottom.
                    if (messages.size() > 0) {
                        listView.setSelection(listView.getAdapter().getCount());
                    }
                    break;
                case MSG_SCROLL_TO:
                    // arg1 is 0 when sent through sendEmptyMessage. That case, and any negative
                    // value, falls back to the offset rule. With loadedOffset 0 the list goes to
                    // the top; otherwise the target is count-1-loadedOffset. For example, a count
                    // of 41 with loadedOffset 20 gives position 20.
                    int pos = msg.arg1;
                    if (pos <= 0) {
                        if (loadedOffset == 0) {
                            pos = 0;
                        } else {
                            pos = listView.getCount() - 1 - loadedOffset;
                        }
                    }
                    // Clamps to 0 when loadedOffset is larger than the current count.
                    if (pos < 0) pos = 0;
                    // The 40 dp gap keeps the target row slightly below the top edge.
                    int topMargin = DensityUtils.dp2px(context, 40);
                    // Index of the first row that follows the newly added ones. For example, 35
                    // rows with loadedOffset 20 gives index 15. If that row has no time header, 36
                    // dp more is added.
                    int indexInMessages = messages.size() - loadedOffset;
                    if (indexInMessages > 0 && indexInMessages < messages.size()) {
                        ChatMessageItem chatMessageItem = messages.get(indexInMessages);
                        if (!chatMessageItem.showTime) {
                            topMargin += DensityUtils.dp2px(context, 36);
                        }
                    }
                    listView.setSelectionFromTop(pos, topMargin);
                    break;
                case MSG_SHOW_TOAST:
                    // Toast text travels in msg.obj.
                    ToastUtils.show(listView.getContext(), (String) msg.obj);
                    break;
                case MSG_LOCATE:
                    // MSG_LOCATE is posted after MSG_LOAD_DATA, so the search sees the rebuilt
                    // list.
                    String id = (String) msg.obj;
                    scrollToMessageInList(id);
                    break;
                case MSG_REFRESH:
                    refresh();
                    break;
            }
        }
    };
    /**
     * Set while a batch of profiles is being requested, so loadPendingUsers starts no second
     * batch. It is cleared here only when the batch turns out empty.
     */
    boolean loadingUsers = false;
    /**
     * Sender ids that the local contact store could not resolve. addToPendingLoad adds to it,
     * loadPendingUsers takes batches from it, and removeWaitIds drops ids once they are loaded.
     */
    private List<String> pendingUserIds = new ArrayList<>();
    /**
     * Set by findMessageIdAtOffset. buildItems attaches the new-message divider to this id, and
     * scrollToFirstUnread jumps to it.
     */
    private String firstUnreadMsgId;
    /**
     * Used in previewImages to look up the sender's puid.
     */
    private ContactManager contactCache;
    private static Executor taskExecutor = ThreadPools.getExecutor();
    private static Executor backgroundExecutor = ThreadPools.getExecutor();

    //工作模式
    private int chatMode;
    //会话
    private EMConversation conversation;

    /**
     * Keeps the caller's list by reference. listView, adapter and conversation stay null until
     * their setters are called.
     */
    public ChatRecordAdapter(Activity activity, List<ChatMessageItem> messages) {
        super(activity);
        this.activity = activity;
        this.messages = messages;
        this.contactCache = ContactManager.getInstance(activity);
    }

    /**
     * Linear search by message id over the current rows. An id that is not in the list causes no
     * scroll.
     */
    private void scrollToMessageInList(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (id.equals(messages.get(i).message.getMsgId())) {
                listView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Scans the rows in order in two phases. Until the row with id is reached, nothing is played.
     * After it, the first received voice message not yet listened to is played. For rows [V1(id),
     * T2, V3 listened, V4 new], V4 plays. If no later row qualifies, nothing plays.
     */
    public void playNextVoice(final String id) {
        if (messages == null || TextUtils.isEmpty(id)) return;
        boolean packed = false;
        for (ChatMessageItem item : messages) {
            if (item.message == null) continue;
            if (packed) {
                if (item.message.getType() == EMMessage.Type.VOICE && item.message.direct() == EMMessage.Direct.RECEIVE
                        && !item.message.isListened()) { //没有播放过的第一个语音
                    VoicePlayer.play(activity, item.message);
                    break;
                }
            } else {
                if (id.equals(item.message.getMsgId())) {
                    packed = true;
                }
            }
        }
    }

    public String getFirstUnreadMsgId() {
        return firstUnreadMsgId;
    }

    public List<ChatMessageItem> getMessages() {
        return messages;
    }

    public boolean isHasMoreHistory() {
        return hasMoreHistory;
    }

    /**
     * Fetches up to 20 stored messages, searching in the DOWN direction from one millisecond after
     * the last row's time. It adds them to the conversation in memory and then rebuilds the rows.
     * An empty result ends further loading by clearing hasMoreHistory.
     */
    public void loadOlderMessages() {
        if (!hasMoreHistory) return;
        if (refreshing) return;
        final EMMessage emMessage = getLastEmMessage();
        if (emMessage == null) return;
        List<EMMessage> ems = conversation.searchMsgFromDB(emMessage.getMsgTime() + 1, 20, EMConversation.EMSearchDirection.DOWN);
        for (EMMessage em : ems) {
            conversation.insertMessage(em);
        }
        if (ems.isEmpty()) {
            hasMoreHistory = false;
        }
        refresh();
    }

    /**
     * Loads up to 20 messages before the current first one into memory. It then parses the
     * "attachment" attribute of each newly loaded message into AttachmentCache, so rows built
     * later can skip parsing.
     */
    public void prefetchAttachments() {
        if (conversation.getAllMsgCount() <= 0) return;
        EMMessage emMessage = getFirstEmMessage();
        if (emMessage == null) return;
        try {
            String msgId = emMessage.getMsgId();
            conversation.loadMoreMsgFromDB(msgId, 20);
            List<EMMessage> ems = conversation.getAllMessages();
            //至多检查20个消息
            for (int i = 0; i < 20; i++) {
                if (TextUtils.equals(msgId, ems.get(i).getMsgId())) {
                    break;
                } else {
                    String attStr = ems.get(i).getStringAttribute("attachment", null);
                    if (!TextUtils.isEmpty(attStr)) {
                        Attachment att = AttachmentParser.parse(attStr);
                        if (att != null) {
                            AttachmentCache.getInstance().put(ems.get(i).getMsgId(), att);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while loading or parsing deletes the whole conversation and closes the
            // screen.
            ChatManager.deleteConversation(context, conversation.conversationId());
            activity.finish();
            e.printStackTrace();
        }
    }

    /**
     * Prefers the newest displayed row. It falls back to the conversation's last message when the
     * list is empty or that row has no EMMessage.
     */
    private EMMessage getLastEmMessage() {
        if (messages != null && !messages.isEmpty() && messages.get(messages.size() - 1).message != null) {
            return messages.get(messages.size() - 1).message;
        }
        List<EMMessage> list = conversation.getAllMessages();
        return list.size() > 0 ? list.get(list.size() - 1) : null;
    }

    /**
     * Rebuilds without the login check or the pending guard that refresh uses. The empty
     * MSG_SCROLL_TO carries arg1 0, so the scroll position comes from loadedOffset and keeps the
     * earlier rows in view.
     */
    public void reloadMessages() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageItem> items = buildItems(conversation.getAllMessages());
                handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA, items));
                handler.sendEmptyMessage(MSG_SCROLL_TO);
            }
        });
    }

    /**
     * Rebuilds all rows from the conversation in the background. It is skipped while the user is
     * not logged in (a throttled login is started instead) and while an earlier result is still
     * waiting in the handler queue.
     */
    public void refresh() {
        Logger2.info("refresh...");
        if (!checkLoginAndRetry(false)) {
            return;
        }
        if (handler.hasMessages(MSG_LOAD_DATA)) {//已经在刷新过程中
            return;
        }
        //消除弹窗
        ChatEventBus.getInstance().post(new SelectTextEvent("dismissAllIns"));
        // Set before the build starts, so loadOlderMessages waits until applyMessages clears it.
        refreshing = true;
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageItem> items = buildItems(conversation.getAllMessages());
                Message message = handler.obtainMessage(MSG_LOAD_DATA, items);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Rebuilds the rows and scrolls to the bottom, retrying login first if needed. A second bottom
     * scroll is posted 200 ms later to run once the new rows have been laid out.
     */
    public void reloadAndScrollBottom() {
        if (!checkLoginAndRetry(true)) {
            return;
        }
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // conversation can still be null if this runs before setConversation, for example
                // from a login callback.
                if (conversation != null) {
                    List<ChatMessageItem> items = buildItems(conversation.getAllMessages());
                    handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA, items));
                    handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
                    handler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM, 200);
                }
            }
        });
    }

    /**
     * Empties the conversation's in-memory messages and reloads the 20 latest from the database (a
     * null start id), then shows them at the bottom.
     */
    public void clearAndReload() {
        conversation.clear();
        conversation.loadMoreMsgFromDB(null, 20);
        reloadAndScrollBottom();
    }

    public void scrollToFirstUnread() {
        locateMessage(firstUnreadMsgId);
    }

    /**
     * Adds an id once. Blank ids are ignored, and duplicates are dropped by the contains check.
     */
    private void addToPendingLoad(String id) {
        if (TextUtils.isEmpty(id)) return;
        if (pendingUserIds == null) {
            pendingUserIds = new ArrayList<>();
        }
        if (!pendingUserIds.contains(String.valueOf(id))) {
            Logger2.info("addToWaitLoad id = " + id);
            pendingUserIds.add(String.valueOf(id));
        }
    }

    private boolean isPendingUser(String uid) {
        if (pendingUserIds != null) {
            return pendingUserIds.contains(String.valueOf(uid));
        }
        return false;
    }

    /**
     * Works only for group conversations when loadUserFromWeb is set. On the task executor it
     * collects senders that are neither in ContactCache nor pending, asks ContactManager for them
     * in one call, and queues any ids still missing before starting a batch.
     */
    private void loadUsersFromWeb(final List<EMMessage> emMessageList) {
        Logger2.info("loadUserFormWeb . = " + loadUserFromWeb);
        if (!loadUserFromWeb || conversation == null || !conversation.isGroup() || emMessageList == null) {
            return;
        }
        Logger2.info("emMessageList1 . =" + emMessageList.size());
        TaskExecutor.getInstance().execute(() -> {
            final List<String> listContactid = new ArrayList<>();
            for (int i = 0; i < emMessageList.size(); i++) {
                final EMMessage em = emMessageList.get(i);
                //缓存没有的才去查询
                if (em != null && ContactCache.getInstance().getPersonInfo(em.getFrom()) == null && !isPendingUser(em.getFrom())) {
                    listContactid.add(String.valueOf(em.getFrom()));
                    Logger2.info("needLoadDB add = " + em.getFrom());
                }
            }
            if (listContactid.size() > 0) {
                Logger2.info("needLoadDB = " + listContactid.size());
                Map<String, ContactPersonInfo> infos = ContactManager.getInstance(AppContext.getInstance().getContext()).getPersonInfos(listContactid);
                for (String id : listContactid) {
                    boolean contains = infos != null && infos.containsKey(id);
                    if (!contains) {
                        addToPendingLoad(id);
                    }
                }
                loadPendingUsers();
            }
            // The task body must return a value. Nothing uses the null.
            return null;
        });
    }

    /**
     * Takes at most MAX_BATCH_SIZE ids from the front of pendingUserIds and passes them, with this
     * adapter, to a UserLoadCallback. For example, 250 pending ids send ids 0 to 99 now and leave
     * the rest queued. loadingUsers stays true until something resets it.
     */
    void loadPendingUsers() {
        if (loadingUsers) return;
        if (pendingUserIds.size() > 0) {
            loadingUsers = true;
        } else {
            return;
        }
        final List<String> listContactid;
        if (pendingUserIds.size() > MAX_BATCH_SIZE.intValue()) {
            // The batch is copied out of pendingUserIds, so later changes to pendingUserIds do not
            // affect it while it is being read.
            listContactid = new ArrayList<>(pendingUserIds.subList(0, MAX_BATCH_SIZE.intValue()));
        } else {
            listContactid = new ArrayList<>(pendingUserIds);
        }
        TaskExecutor.getInstance().execute(() -> {
            if (listContactid != null && listContactid.size() > 0) {
                Logger2.info("loadDataQueue . waitLoadData  = " + pendingUserIds.size() + " listContactid  = " + listContactid.size());
                ContactLoader.getInstance(AppContext.getInstance().getContext()).loadUsers(listContactid, new UserLoadCallback(this, listContactid));
            } else {
                loadingUsers = false;
            }
            return null;
        });
    }

    /**
     * Removes each loaded id from the pending queue. Ids that are not queued are ignored by
     * List.remove.
     */
    synchronized void removeWaitIds(List<String> loaded) {
        if (pendingUserIds == null || loaded == null) return;
        Logger2.info("removeWaitLoad..." + pendingUserIds.size());
        for (String uid : loaded) {
            pendingUserIds.remove(uid);
        }
    }

    /**
     * Prefers the oldest displayed row. It falls back to the conversation's first message when no
     * row has one.
     */
    public EMMessage getFirstEmMessage() {
        if (messages != null && !messages.isEmpty() && messages.get(0).message != null) {
            return messages.get(0).message;
        }
        List<EMMessage> list = conversation.getAllMessages();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Largest number of user ids sent in one profile request.
     */
    private static final Integer MAX_BATCH_SIZE = Integer.valueOf(100);

    /**
     * Returns true only when the SDK reports a previous login. Otherwise it returns false and
     * starts a login unless one began in the last 30 seconds. On success the login reruns
     * reloadAndScrollBottom or refresh, depending on reloadUsers. For example, calls at 0 s and 10
     * s start one login, and a call at 31 s starts another. Login errors are ignored.
     */
    private boolean checkLoginAndRetry(final boolean reloadUsers) {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            final long now = System.currentTimeMillis();
            if (now - lastLoginCheckTime > 30 * 1000) {//避免不停的重复登录操作
                ChatManager.getInstance(context).login(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        if (reloadUsers) reloadAndScrollBottom();
                        else refresh();
                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
                lastLoginCheckTime = now;
            }
            return false;
        }
        return true;
    }

    /**
     * Goes through dispatchMessage, which only sends a group read receipt for the message.
     */
    public void deleteMessage(EmMessage emMessage) {
        dispatchMessage(context, emMessage);
    }

    /**
     * Removes the message from the conversation. In a group chat where at most one message
     * remains, a tip with the removed message's time is saved. If the one remaining message is
     * hidden, the whole conversation is deleted first. If it is visible, the method returns
     * without a tip.
     */
    private void removeFromConversation(final EMMessage emMessage) {
        conversation.removeMessage(emMessage.getMsgId());
        if (emMessage.getChatType() != EMMessage.ChatType.GroupChat) return;
        if (conversation.getAllMsgCount() <= 1) {
            EMMessage last = conversation.getLastMessage();
            long time = emMessage.getMsgTime();
            if (last != null) {
                if (ChatMessageUtils.isHidden(last)) {
                    ChatManager.deleteConversation(context, emMessage.getTo());
                } else {
                    return;
                }
            }
            final EMMessage tip = ChatMessageUtils.createTipMessage();
            tip.setMsgTime(time);
            tip.setFrom(AccountManager.getInstance().getAccount().getUid());
            tip.setTo(emMessage.getTo());
            ChatManager.saveMessage(tip);
        }
    }

    /**
     * 发送消息已读回执
     */
    public static void markGroupMessageRead(final EMMessage message) {
        if (message == null)
            return;
        if (message.isAcked())
            return;
        if (EMClient.getInstance().getCurrentUser().equalsIgnoreCase(message.getFrom())) {
            return;
        }

        try {
            if (message.isNeedGroupAck() && !message.isUnread()) {
                //该条消息时需要回执的群发消息(消息的"isNeedGroupAck"属性为true)，并且消息为已读状态(SDK已读)。
                String conversationId = message.conversationId();
                String msgId = message.getMsgId();
                String content = ((EMTextMessageBody) message.getBody()).getMessage();
                EMClient.getInstance().chatManager().ackGroupMessageRead(conversationId, msgId, content);
                message.setUnread(false);
                Logger2.info("Send the group ack cmd-type message.");
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public EMConversation getConversation() {
        return conversation;
    }


    /**
     * 拉取聊天记录
     */
    public void loadChatRecords(long msgTime, Observer<DataChatRecord> callback) {
        ChatApi apiService = ApiClient.builder()
                .converter(new ResponseConverter<DataChatRecord>() {
                    @Override
                    public DataChatRecord convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        DataChatRecord data = parseChatRecord(json);
                        if (data != null) {
                            insertRecordMessages(data);
                            reloadMessages();
                        }
                        return data;
                    }
                })
                .baseUrl("https://im.example/")
                .create(ChatApi.class);

        apiService.loadChatRecords(conversation.conversationId(), msgTime, 20)
                .observe((SupportActivity) activity, new Observer<ApiResult<DataChatRecord>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<DataChatRecord> apiResult) {
                        if (apiResult.isSuccess()) {
                            if (callback != null) {
                                callback.onChanged(apiResult.getData());
                            }
                        }
                    }
                });
    }

    /**
     * Sorts in ascending time order. Collections.sort is stable, so messages with equal times keep
     * their input order. The system property is set for the whole process before sorting.
     */
    private void sortByTime(List<EmMessage> list) {
        Comparator<EmMessage> comparator = new Comparator<EmMessage>() {
            @Override
            public int compare(EmMessage o1, EmMessage o2) {
                if (o1.getMsgTime() == o2.getMsgTime()) {
                    return 0;
                }
                return o1.getMsgTime() < o2.getMsgTime() ? -1 : 1;
            }
        };
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(list, comparator);
    }

    /**
     * Walks the server records in their given order and inserts converted messages until it meets
     * a record whose id already exists locally. For example, with records A, B, C where B exists,
     * only A is inserted.
     */
    private void insertRecordMessages(DataChatRecord record) {
        if (record == null || record.getList() == null || record.getList().isEmpty()) {
            return;
        }
        List<ChatRecord> recordList = record.getList();
        for (ChatRecord recordItem : recordList) {
            EMMessage existing = conversation.getMessage(recordItem.getHxMsgId(), true);
            if (existing != null) {
                break;
            }
            EMMessage out = convertRecord(recordItem);
            if (out != null) {
                conversation.insertMessage(out);
            }
        }
    }

    /**
     * Picks the message type from the record: an image URL wins over a voice URL, and with neither
     * the record becomes text. Media files come from getCachedFile, which may download
     * synchronously. If no file is obtained, the body stays null. The message is marked as sent
     * when the record's tuid equals the current user's uid, and as received otherwise.
     */
    private EMMessage convertRecord(ChatRecord record) {
        if (record == null) {
            return null;
        }
        String myUid = AccountManager.getInstance().getAccount().getUid();
        EMMessageBody emBody = null;
        EMMessage.Type targetType;
        targetType = EMMessage.Type.TXT;
        if (!TextUtils.isEmpty(record.getImgUrl())) {
            targetType = EMMessage.Type.IMAGE;
            File imgFile = getCachedFile(record.getImgUrl());
            if (imgFile != null && imgFile.isFile())
                emBody = new EMImageMessageBody(imgFile);
        } else if (!TextUtils.isEmpty(record.getVoiceUrl())) {
            targetType = EMMessage.Type.VOICE;
            File voiceFile = getCachedFile(record.getVoiceUrl());
            if (voiceFile != null && voiceFile.isFile()) {
                long duration = AudioUtil.getDuration(voiceFile);
                // The cast applies to duration before the division, so milliseconds become whole
                // seconds. For example, 65432 ms gives 65.
                emBody = new EMVoiceMessageBody(voiceFile, (int) duration / 1000);
            }
        } else {
            emBody = new EMTextMessageBody(record.getContent());
        }
        EMMessage message;
        if (TextUtils.equals(myUid, "" + record.getTuid())) {
            message = EMMessage.createSendMessage(targetType);
        } else {
            message = EMMessage.createReceiveMessage(targetType);
        }

        if (!TextUtils.isEmpty(record.getExt())) {
            applyExtAttributes(message, record.getExt());
        }
        message.addBody(emBody);
        message.setMsgTime(record.getMsgTime());
        // The sender is always the record's tuid, and the recipient is this conversation's id.
        message.setFrom("" + record.getTuid());
        message.setTo(conversation.conversationId());
        return message;
    }

    /**
     * Copies each key of the ext JSON onto the message as a typed attribute. A type that fails to
     * parse logs its exception and the next type is tried. Ext text that is not valid JSON is
     * caught by the outer handler, and no attributes are set.
     */
    private void applyExtAttributes(EMMessage message, String ext) {
        if (message == null || TextUtils.isEmpty(ext)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(ext);
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v;
                // Types are tried in a fixed order: boolean, int, long, array, object, string. The
                // first that parses wins (an int only when the value fits), and org.json coerces
                // strings, so "true" is stored as a boolean and "12" as an int.
                try {
                    v = data.getBoolean(k);
                    message.setAttribute(k, (boolean) v);
                    continue;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    v = data.getInt(k);
                    // getInt truncates large numbers instead of failing, so the long value is
                    // compared with the int. For example, 5000000000 fails the check and is stored
                    // as a long by the next block.
                    if (data.getLong(k) == (int) v) {
                        message.setAttribute(k, (int) v);
                        continue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    v = data.getLong(k);
                    message.setAttribute(k, (long) v);
                    continue;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    v = data.getJSONArray(k);
                    message.setAttribute(k, (JSONArray) v);
                    continue;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    v = data.getJSONObject(k);
                    message.setAttribute(k, (JSONObject) v);
                    continue;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    v = data.getString(k);
                    message.setAttribute(k, (String) v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache path is derived from the URL. An existing file is returned at once. Otherwise one
     * download is attempted, with errors only logged, and the file is returned only if it exists
     * afterwards.
     */
    private File getCachedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = FileCacheUtil.getCachePath(url);
        File f = new File(path);
        if (f.isFile()) {
            return f;
        }
        try {
            downloadFile(url, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (f.isFile()) {
            return f;
        }
        return null;
    }

    private void downloadFile(String url, String path) throws Exception {
        int pos = url.indexOf("/", 9);
        String base = url.substring(0, pos + 1);
        String part = url.substring(pos);
        ChatApi apiService = ApiClient.withBaseUrl(base)
                .create(ChatApi.class);
        Response<ResponseBody> resp = apiService.downloadFile(part)
                .execute();
        if (resp != null) {
            FileUtils.writeStream(path, resp.body().byteStream(), null);
        }
    }

    /**
     * 解析聊天记录
     */
    private DataChatRecord parseChatRecord(String json) throws IOException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DataChatRecord result = new DataChatRecord();
        JsonReader jsr = new JsonReader(new StringReader(json));
        jsr.beginObject();
        while (jsr.hasNext()) {
            String s = jsr.nextName();
            if (TextUtils.equals(s, "result")) {
                result.setResult(jsr.nextInt());
            } else if (TextUtils.equals(s, "msg")) {
                result.setMsg(jsr.nextString());
            } else if (TextUtils.equals(s, "errorMsg")) {
                result.setErrorMsg(jsr.nextString());
            } else if (TextUtils.equals(s, "data")) {
                jsr.beginObject();
                while (jsr.hasNext()) {
                    s = jsr.nextName();
                    if (TextUtils.equals(s, "list")) {
                        Gson gson = GsonProvider.getGson();
                        DataChatRecord temp = NBSGsonInstrumentation.fromJson(gson, jsr, DataChatRecord.class);
                        if (temp != null) {
                            result.setLastTime(temp.getLastTime());
                            result.setList(temp.getList());
                        }
                    } else {
                        jsr.skipValue();
                    }
                }
                jsr.endObject();
            } else {
                jsr.skipValue();
            }
        }
        jsr.endObject();
        return result;
    }

    /**
     * In the background it stores the message, asks for the original image to be sent, and either
     * records a GIF's byte size or swaps in a compressed copy, keeping the original path if
     * compression throws. On completion it installs a status callback that posts
     * ConversationRefreshEvent on success, then calls sendEmMessage and MessageSender.send. A
     * failure there marks the message FAIL.
     */
    public static void sendImageMessage(final Context context, final EMMessage message) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                EMClient.getInstance().chatManager().updateMessage(message);
                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                imgBody.setSendOriginalImage(true);
                File file = new File(imgBody.getLocalUrl());
                if (FileUtils.isGifFile(file)) {
                    message.setAttribute("gifFileSize", file.length());
                } else {
                    String newPath = null;
                    try {
                        newPath = ImageUtil.compressImage(imgBody.getLocalUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        newPath = imgBody.getLocalUrl();
                    }
                    imgBody.setLocalUrl(newPath);
                }
                return null;
            }
        }).setCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void param) {
                try {
                    message.setMessageStatusCallback(new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            EventBus.getDefault().post(new ConversationRefreshEvent(message.getTo()));
                        }

                        @Override
                        public void onError(int i, String s) {
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }
                    });

                    sendEmMessage(context, message);
                    MessageSender.getInstance().send(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.setStatus(EMMessage.Status.FAIL);
                }
            }

            @Override
            public void onError(Throwable err) {

            }
        });
    }

    /**
     * Sends a receipt only for a received group message shown in ChattingActivity. A missing
     * showRead attribute throws, is logged, and leaves needCallBack at 0. The receipt goes out if
     * the screen has receipts enabled or the message asks for one. For example, with receipts
     * disabled and showRead 1 it is still sent.
     */
    public static void sendGroupReadReceipt(Context context, EmMessage emMessage) {
        //当消息为本地发送，或者消息为单聊时，不需要已读回执
        if (emMessage == null
                || emMessage.getChatType() != EMMessage.ChatType.GroupChat
                || emMessage.direct() == EMMessage.Direct.SEND) return;
        if (!(context instanceof ChattingActivity)) return;
        //群聊时
        ChattingActivity chattingActivity = (ChattingActivity) context;
        int needCallBack = 0;
        try {
            needCallBack = emMessage.getEMMessage().getIntAttribute("showRead");
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        if (!chattingActivity.isReadReceiptEnabled() && needCallBack != 1) return;
        // The receipt is a CMD message addressed to the original sender. It carries the group id,
        // message id, current time and this user's uid.
        EMMessage callback = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_GROUP_MSG_READ");
        callback.setAttribute("groupId", emMessage.getTo());
        callback.setAttribute("msgId", emMessage.getMsgId());
        callback.setAttribute("time", System.currentTimeMillis());
        callback.setAttribute("fromUid", AccountManager.getInstance().getAccount().getUid());

        callback.addBody(cmdBody);
        callback.setTo(emMessage.getFrom());
        sendEmMessage(context, callback);
        emMessage.setAcked(true);
        EMClient.getInstance().chatManager().updateMessage(callback);
    }

    /**
     * Wraps the SDK message and sends it through the same read-receipt path.
     */
    public static void sendMessageWrapped(Context context, EMMessage message) {
        EmMessage emMessage = new EmMessage(message);
        dispatchMessage(context, emMessage);
    }

    public static void dispatchMessage(Context context, EmMessage emMessage) {
        sendGroupReadReceipt(context, emMessage);
    }

    /**
     * Walks from newest to oldest. sent becomes true after the first message that reaches the end
     * of the loop body: a received message, or an acked sent message in a single chat. For single
     * chat [S1 unacked, R2, S3 unacked] the walk skips S3, sends a read ack for R2, and then marks
     * S1 acked. Voice messages are acked only when they carry voiceToText.
     */
    private void markMessagesAcked(List<EmMessage> messages) {
        boolean sent = false;
        for (int i = messages.size() - 1; i >= 0; i--) {
            EmMessage message = messages.get(i);
            if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                if (message.direct() == EMMessage.Direct.SEND) {
                    if (sent && message.getType() != EMMessage.Type.VOICE) {
                        message.setAcked(true);
                        continue;
                    }
                    if (!message.isAcked()) {
                        continue;
                    }
                } else {
                    if (!message.isAcked()) {
                        try {
                            if (message.getType() != EMMessage.Type.VOICE) {
                                EMClient.getInstance().chatManager()
                                        .ackMessageRead(message.getFrom(), message.getMsgId());
                            } else {
                                if (message.getEMMessage().getStringAttribute("voiceToText", null) != null) {//语音发送回执
                                    EMClient.getInstance().chatManager()
                                            .ackMessageRead(message.getFrom(), message.getMsgId());
                                }
                            }
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Own group messages never need acks from this side.
                if (message.direct() == EMMessage.Direct.SEND) {
                    continue;
                }
                if (!message.isAcked()) {
                    if (message.getType() != EMMessage.Type.VOICE) {
                        // For an unacked received group message this sends a group read receipt
                        // through dispatchMessage.
                        deleteMessage(message);
                    } else {
                        if (message.getEMMessage().getStringAttribute("voiceToText", null) != null) {
                            deleteMessage(message);
                        }
                    }
                }
            }
            sent = true;
        }
    }

    /**
     * Adds the push extension and the sender's puid. Single chats also get the partner's cached
     * course info as classInfo. Groups in read receipt mode 1 get showRead and need a group ack.
     * CMD messages are sent straight away. Other messages wait for the permission check: the
     * non-manager branch records the send and calls sendWhenLoggedIn, and the manager branch only
     * shows the returned text.
     */
    public static void sendEmMessage(Context context, EMMessage message) {
        if (message == null) return;

        JSONObject extra = new JSONObject();

        try {
            // Push extension that names the activity class used for the launcher badge.
            extra.put("em_huawei_push_badge_class", "com.elnoren.mobile.activity.SplashActivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String tag = "em_apns_ext";
        message.setAttribute(tag, extra);
        message.setAttribute("fromPuid", AccountManager.getInstance().getAccount().getPuid());
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            String partnerId = message.getTo();
            // Course info is serialized with Gson and reparsed into a JSONObject, because
            // setAttribute takes a JSONObject. A parse failure leaves classInfo unset.
            ChatCourseInfo ci = CourseInfoCache.getInstance(context).getCourseInfo(partnerId);
            if (ci != null) {
                String ciExt = null;
                Gson gson = GsonProvider.getGson();
                ciExt = NBSGsonInstrumentation.toJson(gson, ci);
                try {
                    JSONObject ciJo = new JSONObject(ciExt);
                    message.setAttribute("classInfo", ciJo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            int readReceiptMode = ChatManager.getReadReceiptMode(ChatManager.getGroupCached(message.getTo()));
            if (readReceiptMode == 1) {
                message.setAttribute("showRead", readReceiptMode);
                message.setIsNeedGroupAck(true);
            }
        }
        if (message.getType() == EMMessage.Type.CMD) {
            sendWhenLoggedIn(context, message);
        } else {//非管理员发送消息受限处理
            ChatPermissionChecker.getInstance(context).checkPermission(message.getTo(), new ChatPermissionChecker.PermissionListener() {
                @Override
                public void onResult(boolean manager, int interval, String msg) {
                    if (manager) {//管理员
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(context, msg);
                        }
                    } else {
                        if (message.getChatType() == EMMessage.ChatType.Chat) {
                            // Type 0 records a single-chat send and type 1 a group send.
                            recordMessageLimit(context, message.getTo(), 0);
                        } else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                            recordMessageLimit(context, message.getTo(), 1);
                        }
                        sendWhenLoggedIn(context, message);
                    }
                }

                @Override
                public void onRejected(boolean manager, String msg) {
                    if (manager && !TextUtils.isEmpty(msg)) {
                        ToastUtils.show(context, msg);
                    }
                }

                @Override
                public void onSkipped(boolean manager, String msg) {
                }
            });
        }
    }

    public static void recordMessageLimit(Context context, String conversationId, int type) {
        saveMessageLimit(context, conversationId, type);
    }

    /**
     * Writes one row with the current uid, the current time, the conversation and the type. The
     * insert runs on the calling thread.
     */
    public static void saveMessageLimit(Context context, String conversationId, int type) {
        MessageLimiteEntity messageLimiteEntity = new MessageLimiteEntity();
        messageLimiteEntity.setUid(AccountManager.getInstance().getAccount().getUid());
        messageLimiteEntity.setSendTime(System.currentTimeMillis());
        messageLimiteEntity.setConversationId(conversationId);
        messageLimiteEntity.setType(type);

        MessageLimiteDatabase.getInstance(context).messageLimiteDao().insert(messageLimiteEntity);
    }

    public void sendMessageWithAttachment(EMMessage message, Attachment attachment, boolean sendOriginImg) {
        sendMessageWithCallback(message, attachment, sendOriginImg, null);
    }

    /**
     * Marks the message in progress first. Image messages are prepared in the background, sent in
     * the completion callback, and then the list is reloaded. Other messages are sent at once and
     * their attachment cached immediately. On the image path the attachment is cached only when
     * MessageSendCallback reports success. Any exception while sending marks the message FAIL.
     */
    public void sendMessageWithCallback(final EMMessage message, final Attachment attachment, final boolean sendOriginImg, final ResultCallback2 callback) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getBody() instanceof EMImageMessageBody) {
            TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    EMClient.getInstance().chatManager().updateMessage(message);
                    EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                    imgBody.setSendOriginalImage(true);
                    File file = new File(imgBody.getLocalUrl());
                    if (FileUtils.isGifFile(file)) {
                        message.setAttribute("gifFileSize", file.length());
                    } else {
                        // Unless the original was requested, a compressed copy replaces the local
                        // path. If compression throws, the original path is kept.
                        if (!sendOriginImg) {
                            String newPath = null;
                            try {
                                newPath = ImageUtil.compressImage(imgBody.getLocalUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                                newPath = imgBody.getLocalUrl();
                            }
                            imgBody.setLocalUrl(newPath);
                        } else {
                            //不压缩，设置缩略图大小
                            int size = getImageThumbSize(file);
                            if (size > 0) {
                                imgBody.setThumbnailSize(size, size);
                            }
                        }
                    }
                    return null;
                }
            }).setCallback(new TaskCallback<Void>() {
                @Override
                public void onComplete(Void param) {
                    try {
                        // The image path passes the attachment and the ResultCallback2 on as well.
                        MessageSendCallback sendCallback = new MessageSendCallback(message, attachment, callback);
                        message.setMessageStatusCallback(sendCallback);

                        sendEmMessage(context, message);
                        MessageSender.getInstance().send(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.setStatus(EMMessage.Status.FAIL);
                    }
                    reloadAndScrollBottom();
                }

                @Override
                public void onError(Throwable err) {
                }
            });
        } else {
            try {
                MessageSendCallback sendCallback = new MessageSendCallback(message, attachment, callback);
                message.setMessageStatusCallback(sendCallback);
                sendEmMessage(context, message);
                MessageSender.getInstance().send(message);
                if (attachment != null) {
                    AttachmentCache.getInstance().put(message.getMsgId(), attachment);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.setStatus(EMMessage.Status.FAIL);
            }
            reloadAndScrollBottom();
        }
    }

    /**
     * Same send sequence as the non-image branch of sendMessageWithCallback, without a list
     * reload. Success only posts ConversationRefreshEvent.
     */
    public static void sendWithAttachment(Context context, EMMessage message, Attachment attachment) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        try {
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new ConversationRefreshEvent(message.getTo()));
                }

                @Override
                public void onError(int i, String s) {
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });
            sendEmMessage(context, message);
            MessageSender.getInstance().send(message);
            if (attachment != null) {
                AttachmentCache.getInstance().put(message.getMsgId(), attachment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.setStatus(EMMessage.Status.FAIL);
        }
    }

    /**
     * Reads only the image bounds, without decoding pixels. When the longer side exceeds 5000 it
     * returns a tenth of that side, capped at 1500; otherwise it returns 0. For example, 8000
     * gives 800, 20000 gives 1500 and 4000 gives 0. A file that cannot be decoded leaves outWidth
     * at -1, which also gives 0.
     */
    private static int getImageThumbSize(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(file.getPath(), options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int max = Math.max(imageWidth, imageHeight);
        if (max > 5000) {
            int targetSize = max / 10;
            if (targetSize > 1500) {
                targetSize = 1500;
            }
            return targetSize;
        }
        return 0;
    }

    /**
     * Resends without an attachment, compressing images as for a normal send.
     */
    public void resendMessage(EMMessage message) {
        resendMessageFlagged(message, false);
    }

    public void resendMessageFlagged(EMMessage message, boolean sendOriginImg) {
        sendMessageWithAttachment(message, null, sendOriginImg);
    }

    /**
     * Sends at once when logged in. Otherwise it logs in first. On success it reloads the
     * conversation's 20 latest messages, sets the sender to the current user, and for chat rooms
     * joins the room first, sending whether the join succeeds or fails. A failed login leaves the
     * message unsent.
     */
    public static void sendWhenLoggedIn(Context context, final EMMessage message) {
        if (EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().chatManager().sendMessage(message);
            EventBus.getDefault().post(new ConversationRefreshEvent(message.conversationId()));
        } else {
            ChatManager.getInstance(context).login(new EMCallBack() {
                @Override
                public void onSuccess() {
                    EMConversation c = EMClient.getInstance().chatManager().getConversation(message.conversationId());
                    if (c != null) {
                        c.loadMoreMsgFromDB(null, 20);
                    }
                    message.setFrom(EMClient.getInstance().getCurrentUser());
                    if (message.getChatType() == EMMessage.ChatType.ChatRoom && !TextUtils.isEmpty(message.getTo())) {
                        EMClient.getInstance().chatroomManager().joinChatRoom(message.getTo(), new EMValueCallBack<EMChatRoom>() {
                            @Override
                            public void onSuccess(EMChatRoom emChatRoom) {
                                EMClient.getInstance().chatManager().sendMessage(message);
                                EventBus.getDefault().post(new ConversationRefreshEvent(message.conversationId()));
                            }

                            @Override
                            public void onError(int i, String s) {
                                EMClient.getInstance().chatManager().sendMessage(message);
                                EventBus.getDefault().post(new ConversationRefreshEvent(message.conversationId()));
                            }
                        });
                    } else {
                        EMClient.getInstance().chatManager().sendMessage(message);
                        EventBus.getDefault().post(new ConversationRefreshEvent(message.conversationId()));
                    }
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

    /**
     * Collects every image row that has a remote URL or a local file, from a copy of the rows, and
     * notes the tapped image's index. It then opens the viewer on the handler's thread. If the
     * tapped image is not among them, the viewer starts at index 0.
     */
    public void previewImages(final EMMessage message, final boolean editFlag) {
        if (message == null) {
            return;
        }
        final int[] index = {0};
        final ArrayList<TopicImage> images = new ArrayList<>();
        //图片位置校准
        List<ChatMessageItem> temp = new ArrayList<>(messages);
        for (ChatMessageItem m : temp) {
            EMMessage em = m.message;
            if (em == null || em.getType() != EMMessage.Type.IMAGE) {
                continue;
            }
            TopicImage ti = buildTopicImage(em);
            if (ti != null && (!TextUtils.isEmpty(ti.getImgUrl()) || !TextUtils.isEmpty(ti.getLocalPath()))) {
                // Only the tapped image's config gets the immediate-edit flag: 1 when editFlag is
                // set, 0 otherwise.
                if (message.getMsgId().equals(em.getMsgId())) {
                    index[0] = images.size();
                    PreviewConfig config = ti.getConfig();
                    config.setImmediatelyEdit(editFlag ? 1 : 0);
                }
                images.add(ti);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String msgId = message.getMsgId();
                String tuid = message.getFrom();
                ContactPersonInfo contact = contactCache.getPersonInfo(tuid);
                // A sender missing from the contact cache gets an empty puid.
                String puid = contact != null ? contact.getPuid() : "";
                String groupids = "";
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    groupids = message.getTo();
                }
                JSONObject extra = new JSONObject();
                try {
                    extra.put("msgId", msgId);
                    extra.put("groupids", groupids);
                    extra.put("puid", puid);
                    extra.put("tuid", tuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openImageViewer(index[0], images, extra.toString());
            }
        });
    }

    /**
     * Nothing opens while the activity is finishing. Inside ChattingActivity the viewer starts
     * with a request code so a result can come back.
     */
    private void openImageViewer(int index, ArrayList<TopicImage> images, String extra) {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        if (activity instanceof ChattingActivity) {
            TopicImageViewerActivity.startWithRequest(activity, images, index, false, ChatConstants.SOURCE_CHAT, 65366, extra);
        } else {
            TopicImageViewerActivity.start(activity, images, index, false, ChatConstants.SOURCE_GROUP, extra);
        }
    }

    /**
     * Sets a local path only when that file exists, and always sets the remote URL. The thumbnail
     * is the local thumbnail file when it exists, otherwise the remote thumbnail URL.
     */
    private TopicImage buildTopicImage(EMMessage em) {
        if (em.getType() != EMMessage.Type.IMAGE) {
            return null;
        }
        EMImageMessageBody body = (EMImageMessageBody) em.getBody();
        String localUrl = body.getLocalUrl();
        TopicImage ti = new TopicImage();
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            ti.setLocalPath(localUrl);
        }

        ti.setImgUrl(body.getRemoteUrl());
        PreviewConfig pc = new PreviewConfig();
        pc.setEdit(1);
        pc.setShowOpt(1);
        pc.setJustShowOriginImg(0);
        ti.setConfig(pc);

        String litImgUrl = body.thumbnailLocalPath();
        if (!TextUtils.isEmpty(litImgUrl)) {
            if (new File(litImgUrl).exists()) {
                ti.setLitimg(litImgUrl);
            } else {
                ti.setLitimg(body.getThumbnailUrl());
            }
        } else {
            ti.setLitimg(body.getThumbnailUrl());
        }
        return ti;
    }

    /**
     * 定位到指定消息，本地未加载时先从数据库加载
     */
    public void locateMessage(String msgId) {
        if (TextUtils.isEmpty(msgId)) return;
        int pos = -1;
        for (int i = 0; i < messages.size(); i++) {
            final EMMessage message = messages.get(i).message;
            if (message != null && msgId.equals(message.getMsgId())) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            final int position = pos;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The list scrolls to the row after position, with a top offset of -1.
                    listView.smoothScrollToPositionFromTop(position + 1, -1);
                }
            });
        } else {
            EMMessage emm = getFirstEmMessage();
            boolean need2Continue;
            while (emm != null) {
                need2Continue = true;
                List<EMMessage> emMessages = conversation.loadMoreMsgFromDB(emm.getMsgId(), 20);
                if (emMessages == null || emMessages.isEmpty()) {
                    break;
                }
                for (EMMessage message : emMessages) {
                    if (msgId.equals(message.getMsgId())) {
                        need2Continue = false;
                        break;
                    }
                }
                if (!need2Continue) {
                    break;
                }
                // The next page starts from the first message of the page just loaded.
                emm = emMessages.get(0);
            }
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    List<ChatMessageItem> items = buildItems(conversation.getAllMessages());
                    handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA, items));
                    // The handler processes messages in order, so this locate runs after the
                    // rebuilt rows are applied. An id never found produces no scroll.
                    Message message = new Message();
                    message.what = MSG_LOCATE;
                    message.obj = msgId;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Converts messages to rows. It starts sender-profile loading, wraps and time-sorts the
     * messages, and sends read acks. It then drops hidden messages, repeats of an id among the
     * last 5 rows, and sent FILE messages. A null input returns null, which applyMessages ignores.
     */
    private List<ChatMessageItem> buildItems(List<EMMessage> emMessages) {
        if (emMessages == null) {
            return null;
        }
        loadUsersFromWeb(emMessages);
        long lastMsgTime = 0;
        List<ChatMessageItem> msgs = new ArrayList<>();
        List<EmMessage> out = new ArrayList<>();
        for (int i = 0; i < emMessages.size(); i++) {
            EMMessage msg = emMessages.get(i);
            out.add(new EmMessage(msg));
        }
        sortByTime(out);
        //partner read
        markMessagesAcked(out);

        boolean todayHasShown = false;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long todayStart = cal.getTimeInMillis();
        for (EmMessage message : out) {
            if (ChatMessageUtils.isHidden(message.getEMMessage())) {
                continue;
            }
            ChatMessageItem item = new ChatMessageItem();
            item.message = message.getEMMessage();
            item.attachment = getAttachment(message);

            // Time headers, with today starting at 00:00: the first message of today always gets a
            // day-start header. Other messages get one when they are first, older than the
            // previous row, or more than 60 s after it. For example, rows at yesterday 23:59:30,
            // 00:00:10, 00:00:50 and 00:02:00 show, show as day start, hide and show.
            if (!todayHasShown && message.getMsgTime() > todayStart) {
                item.showTime = true;
                item.isDayStart = true;
                todayHasShown = true;
            } else if (lastMsgTime == 0 || lastMsgTime > message.getMsgTime() || message.getMsgTime() - lastMsgTime > MESSAGE_GROUP_GAP_MS) {
                item.showTime = true;
            } else {
                item.showTime = false;
            }
            item.time = message.getMsgTime();

            // The divider is attached to the row whose id matches firstUnreadMsgId.
            if (message.getMsgId().equals(firstUnreadMsgId)) {
                item.newMessageTip = "--------------  以下为新消息  --------------";
            }

            // 聊天消息去重
            final String mid = message.getMsgId();
            boolean duplicated = false;
            // c counts the rows checked, so only the 5 most recent rows are compared. Repeats
            // further apart are kept.
            for (int i = msgs.size() - 1, c = 0; i >= 0 && (++c) <= 5; i--) {
                if (TextUtils.equals(msgs.get(i).message.getMsgId(), mid)) {
                    duplicated = true;
                    break;
                }
            }
            if (duplicated || (message.getType() == EMMessage.Type.FILE && message.direct() == EMMessage.Direct.SEND)) {
                continue;
            }
            msgs.add(item);
            // Skipped messages do not update lastMsgTime, so the next gap is measured from the
            // last row that was kept.
            lastMsgTime = message.getMsgTime();
        }
        if (peerNotInstalled && !msgs.isEmpty()) {
            ChatMessageItem item = new ChatMessageItem();
            item.tipText = "对方未安装客户端，已经发送邀请";
            // At least one row exists here, so index 1 is valid. With a single message the tip
            // becomes the second row.
            msgs.add(1, item);
        }
        return msgs;
    }

    /**
     * Returns null when the message has no attachment attribute. A cached attachment is returned
     * first. Otherwise the attribute is parsed, a voice attachment gets this message id as its
     * source, and the result is cached.
     */
    public Attachment getAttachment(EmMessage emMessage) {
        String msgAtt = emMessage.getEMMessage().getStringAttribute("attachment", null);
        if (TextUtils.isEmpty(msgAtt)) {
            return null;
        } else {
            Attachment ca = AttachmentCache.getInstance().get(emMessage.getMsgId());
            if (ca != null) {
                return ca;
            }
            ca = AttachmentParser.parse(msgAtt);
            if (ca != null) {
                if (ca.getAtt_voice() != null) {
                    ca.getAtt_voice().setSourceId(emMessage.getMsgId());
                }
                AttachmentCache.getInstance().put(emMessage.getMsgId(), ca);
                return ca;
            }
        }
        return null;
    }

    public void setErrorCallback(EMCallBack errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Sends a CMD message carrying the revoked message's id to the same target and chat type. A
     * failure shows a toast on the handler's thread. Success optionally removes the message
     * locally and then rebuilds the rows.
     */
    private void sendRevokeCommand(final EMMessage message, final boolean deleteFromLocalDb) {
        EMMessage revokeMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        revokeMessage.setChatType(message.getChatType());
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("REVOKE_FLAG");
        revokeMessage.addBody(cmdBody);
        revokeMessage.setTo(message.getTo());
        revokeMessage.setAttribute("msgId", message.getMsgId());
        revokeMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onError(int i, String s) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, "消息撤回失败!请重试");
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onSuccess() {
                if (deleteFromLocalDb) {
                    removeFromConversation(message);
                }
                refresh();
            }
        });
        EMClient.getInstance().chatManager().sendMessage(revokeMessage);
    }

    public void setAdapter(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    public void setHasMoreHistory(boolean hasMoreHistory) {
        this.hasMoreHistory = hasMoreHistory;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Stores the conversation and starts the first load unless lazy mode is set. An empty list
     * loads and scrolls to the bottom; a non-empty one is rebuilt in place.
     */
    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
        if (chatMode == ChatConstants.MODE_LAZY_LOAD) {
            return;
        }
        if (messages.size() == 0) {
            reloadAndScrollBottom();
        } else {
            refresh();
        }
    }

    /**
     * @param msgId  起始消息，自身计为1
     * @param offset 向前数到第几条消息
     * @return 找到的消息id，未找到返回null
     */
    public String findMessageIdAtOffset(String msgId, int offset) {
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        List<EMMessage> emMessages = conversation.getAllMessages();
        if (emMessages.isEmpty()) {
            return null;
        }
        String targetId = null;
        int stage = -1;
        for (int i = 0; i < offset / 20 + 2; i++) {
            if (emMessages.isEmpty()) {
                return null;
            }
            for (int j = emMessages.size() - 1; j >= 0; j--) {
                EMMessage em = emMessages.get(j);
                if (em == null) {
                    continue;
                }
                if (stage >= 0) {
                    ++stage;
                    if (stage == offset) {
                        targetId = em.getMsgId();
                        break;
                    }
                } else if (msgId.equals(em.getMsgId())) {
                    stage = 1;
                }
            }
            if (!TextUtils.isEmpty(targetId)) {//找到目标
                firstUnreadMsgId = targetId;
                return targetId;
            }
            // After the first pass only the newly loaded page is scanned, continuing from its
            // newest message.
            emMessages = conversation.loadMoreMsgFromDB(emMessages.get(0).getMsgId(), 20);
        }
        return null;
    }

    public void setLoadUserFromWeb(boolean loadUserFromWeb) {
        this.loadUserFromWeb = loadUserFromWeb;
    }

    public void setPeerNotInstalled(boolean peerNotInstalled) {
        this.peerNotInstalled = peerNotInstalled;
    }

    // 在主线程调用时切到后台执行，否则直接执行
    private void runOnWorker(final Runnable runnable) {
        // Off the main thread the work runs inline; on the main thread it moves to the task pool,
        // so results always come back through handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    runnable.run();
                    return null;
                }
            });
        }
    }

    /**
     * Status callback for an outgoing message. The SDK may call it off the main thread, so adapter
     * updates go through handler.
     */
    public class MessageSendCallback implements EMCallBack {
        private EMMessage message;
        private Attachment attachment;
        private ResultCallback2 sendCallback;
        long messageTime;

        public MessageSendCallback(EMMessage message, Attachment attachment) {
            this.message = message;
            this.attachment = attachment;
            this.messageTime = message.getMsgTime();
        }

        public MessageSendCallback(EMMessage message, Attachment attachment, ResultCallback2 sendCallback) {
            this.message = message;
            this.attachment = attachment;
            this.sendCallback = sendCallback;
            this.messageTime = message.getMsgTime();
        }

        /**
         * Caches the attachment under the message id, redraws the rows, uploads the message info
         * and refreshes the chat list before telling the caller's callback.
         */
        @Override
        public void onSuccess() {
            if (attachment != null) {
                AttachmentCache.getInstance().put(message.getMsgId(), attachment);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });

            ChattingActivity.uploadMessageInfo(context, message);
            EventBus.getDefault().post(new ChatListRefreshEvent());

            if (sendCallback != null) {
                sendCallback.onSuccess(message);
            }
        }

        /**
         * Always schedules a refresh and a chat list refresh 800 ms later. When errorCallback is
         * set, code 602 is passed through, any code not listed is reported as 21, and the listed
         * codes add a local tip row and refresh at once. Messages with the isReSend attribute set
         * to true get no tip.
         */
        @Override
        public void onError(int code, String error) {
            Logger2.logError("ChatRecordAdapter", "send message error!code=" + code + ";message:" + error);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                    EventBus.getDefault().post(new ChatListRefreshEvent());
                }
            }, 800);

            if (errorCallback != null) {
                if (code == 602) {
                    errorCallback.onError(code, error);
                } else if (code == 215) {//禁言
                    //添加失败提示
                    if (!message.getBooleanAttribute("isReSend", false)) {
                        LocalTipSender.sendTip(message, "你已被禁言", 0, -499359);
                    }
                    refresh();
                } else if (code == 210) {
                    if (!message.getBooleanAttribute("isReSend", false)) {
                        LocalTipSender.sendTip(message, "对方拒收了你的消息", 0, -499359);
                    }
                    refresh();
                } else if (code == 405) {// 图片太大
                    if (message.getType() == EMMessage.Type.IMAGE) {
                        if (!message.getBooleanAttribute("isReSend", false)) {
                            LocalTipSender.sendTip(message, "图片大小超过最大限制20M", 0, -499359);
                        }
                    }
                    refresh();
                } else if (code == 501) {
                    if (!message.getBooleanAttribute("isReSend", false)) {
                        // Code 501 uses a custom tip of type 8. For text messages the tip carries
                        // the original text as its description.
                        ChatMessageTip tip = new ChatMessageTip();
                        tip.setType(8);
                        if (message.getType() == EMMessage.Type.TXT) {
                            EMTextMessageBody tb = (EMTextMessageBody) message.getBody();
                            String msg = tb.getMessage();
                            tip.setDescription(msg);
                        }
                        LocalTipSender.sendCustomTip(message, tip);
                    }
                    refresh();
                } else if (code == 300 || code == 301 || code == 302) {//发送超时
                    //添加失败提示
                    if (!message.getBooleanAttribute("isReSend", false)) {
                        LocalTipSender.sendTip(message, "消息发送超时，请检查网络状态", 0, -499359);
                    }
                    refresh();
                } else {
                    errorCallback.onError(21, error);
                }
            } else {
                // Without an errorCallback, only a chat-room message failing with code 602 gets a
                // tip.
                if (message.getChatType() == EMMessage.ChatType.ChatRoom
                        && code == 602) {//代表是聊天室
                    if (!message.getBooleanAttribute("isReSend", false)) {
                        LocalTipSender.sendTip(message, "加入聊天室失败", 0, -499359);
                    }
                    refresh();
                }
            }
        }

        @Override
        public void onProgress(int arg0, String arg1) {
        }
    }
}
