/*
 * Searches one conversation's text messages as the user types, rebuilding the whole result list on
 * each edit. The conversation comes from the local IM client by the "conversationId" extra, and
 * sender names come from the synced contacts. The list adapter wraps the same results list that
 * the watcher clears and refills, so only notifyDataSetChanged is needed to redraw it.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.core.base.ui.BaseActivity;
import contact.sync.ContactManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the text messages of a conversation that hold the words typed, and with "searchByMember" also those whose
 * sender's name holds them; each shows as "sender: text". Extras: "conversationId", "searchByMember".
 */
public class ChatRecordSearchActivity extends BaseActivity {
    public ListView listView;
    private final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        setTitle(R.string.chat_search_record);
        // Null when the IM client has no conversation with this id; the search then always shows
        // nothing.
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(getIntent().getStringExtra("conversationId"));
        boolean byMember = getIntent().getBooleanExtra("searchByMember", false);
        listView = findViewById(R.id.lv_results);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, results);
        listView.setAdapter(adapter);
        EditText search = findViewById(R.id.et_search);
        search.setHint(R.string.chat_search_hint);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared first so that each edit shows only the matches for the current words,
                // never those of earlier input.
                results.clear();
                String words = s.toString().trim();
                // Blank or whitespace-only input, or a missing conversation, searches nothing, so
                // the list ends empty rather than listing every message.
                List<EMMessage> messages = conversation == null || words.isEmpty() ? new ArrayList<>() : conversation.getAllMessages();
                for (EMMessage message : messages) {
                    if (message.getBody() instanceof EMTextMessageBody) {
                        String text = ((EMTextMessageBody) message.getBody()).getMessage();
                        String sender = senderName(message.getFrom());
                        // Reads as text match OR (byMember AND sender match): with words "an" and
                        // byMember on, a message "hi" from "Ann" matches; with byMember off it
                        // does not.
                        if (text.contains(words) || byMember && sender.contains(words)) {
                            results.add(sender + ": " + text);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private String senderName(String uid) {
        ContactPersonInfo person = ContactManager.getInstance(this).getPersonInfo(uid);
        // Falls back to the raw uid when the contact is unknown or has an empty name, so a sender
        // always has a label to search and show.
        return person != null && !TextUtils.isEmpty(person.getName()) ? person.getName() : uid;
    }
}
