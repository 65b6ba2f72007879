package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import app.core.mobile.chat.ChatAdapter;
import app.core.mobile.chat.ChatMessageItem;
import app.core.mobile.chat.api.ChatApi;
import app.media.upload.ChatManager;
import app.media.upload.ChatRecordAdapter;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation: its messages (with the server's record of it) and a text box to send.
 * Extras: "conversationId", and "isGroup" for a group chat.
 */
public class ChattingActivity extends BaseActivity {
    private String conversationId;
    private boolean isGroup;
    private ChatRecordAdapter recordAdapter;

    public static void startGroupChat(Context context, String groupId) {
        context.startActivity(new Intent(context, ChattingActivity.class)
                .putExtra("conversationId", groupId).putExtra("isGroup", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        conversationId = getIntent().getStringExtra("conversationId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        ListView listView = findViewById(R.id.lv_messages);
        List<ChatMessageItem> items = new ArrayList<>();
        ChatAdapter adapter = new ChatAdapter(this, items, findViewById(R.id.tv_empty));
        listView.setAdapter(adapter);
        recordAdapter = new ChatRecordAdapter(this, items);
        recordAdapter.setListView(listView);
        recordAdapter.setAdapter(adapter);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        conversation.loadMoreMsgFromDB(null, 20);
        recordAdapter.setConversation(conversation);
        recordAdapter.loadChatRecords(0, null);
        EditText input = findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            String text = input.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            EMMessage message = EMMessage.createTxtSendMessage(text, conversationId);
            if (isGroup) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            recordAdapter.sendMessageWithAttachment(message, null, false);
            input.setText("");
        });
    }

    /** Group read receipts are on when the group asks for them. */
    public boolean isReadReceiptEnabled() {
        return isGroup && ChatManager.getReadReceiptMode(ChatManager.getGroupCached(conversationId)) == 1;
    }

    /** Records a sent text message in the server's chat record of its conversation. */
    public static void uploadMessageInfo(Context context, EMMessage message) {
        if (!(message.getBody() instanceof EMTextMessageBody)) {
            return;
        }
        ApiClient.withBaseUrl("https://im.example/").create(ChatApi.class)
                .uploadRecord(message.conversationId(), message.getMsgId(), message.getMsgTime(),
                        ((EMTextMessageBody) message.getBody()).getMessage())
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
