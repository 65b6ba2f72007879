/*
 * Lets the user pick contacts and then, depending on the extras, forwards a source, adds them to a
 * group, builds a group's chat, or opens a chat. Contacts are synced first, and only after the
 * sync finishes is the list filled, leaving out the signed-in user. The persons list and the list
 * rows are built in the same order, so a checked position indexes straight into persons. The IM
 * work runs in the background, and the callback picks the result to return or the chat to open
 * from the same fields in the same priority order.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import app.base.util.StringUtils;
import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import app.core.mobile.share.SourceShareHelper;
import app.media.upload.ChatRecordAdapter;
import common.async.AsyncCallback;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import contact.sync.ContactManager;
import contact.sync.dao.ContactPersonDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks persons of the user's contacts (synced first) and makes a chat of them. Extras: "title"; "imGroupName": they
 * join that chat group; "sourceData": the source is forwarded to each of them (SourceShareHelper); "selPersonInfo"
 * with a group (the group screens): that group's chat is made of them and answered as "data" {"groupChatId"}. Else one
 * person's chat opens, or a new group chat of several, with the persons of "selPersonInfo" sent there as contact cards.
 */
public class CreateChatOrAddMemberActivity extends BaseActivity {
    public ListView listView;
    private final List<ContactPersonInfo> persons = new ArrayList<>();
    /**
     * Set from "imGroupName"; when present, adding to this group takes priority over creating one.
     */
    private String addToGroupId;
    /**
     * The group from "selPersonInfo"; when set, its name names the new chat and its id is
     * returned.
     */
    private Group group;
    /**
     * Contact cards to send into a newly opened chat; only filled when "selPersonInfo" has no
     * group.
     */
    private List<ContactPersonInfo> cards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_members);
        setTitle(getIntent().getStringExtra("title"));
        addToGroupId = getIntent().getStringExtra("imGroupName");
        SelPersonInfo selected = getIntent().getParcelableExtra("selPersonInfo");
        // The first group of the selection wins, and its persons are then not used as cards.
        if (selected != null && !selected.list_group.isEmpty()) {
            group = selected.list_group.get(0);
        } else if (selected != null) {
            cards = selected.list_person;
        }
        listView = findViewById(R.id.lv_members);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The list is filled only once the contacts are synced.
        ContactManager.getInstance(this).loadContactData(new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                showPersons();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> confirm());
    }

    private void showPersons() {
        String myUid = AccountManager.getInstance().getAccount().getUid();
        List<String> names = new ArrayList<>();
        for (ContactPersonInfo person : ContactPersonDao.getInstance(this).getPersons()) {
            // Skips the signed-in user, so they cannot pick themselves.
            if (!StringUtils.isEqual(myUid, person.getUid())) {
                persons.add(person);
                names.add(person.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void confirm() {
        List<ContactPersonInfo> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < persons.size(); i++) {
            // Positions match persons because both come from the same loop in showPersons.
            if (checked.get(i)) {
                chosen.add(persons.get(i));
            }
        }
        // Nothing happens until at least one person is checked.
        if (chosen.isEmpty()) {
            return;
        }
        SourceData source = (SourceData) getIntent().getSerializableExtra("sourceData");
        // Forwarding ends the screen here; no group is touched.
        if (source != null) {
            for (ContactPersonInfo person : chosen) {
                SourceShareHelper.sendTo(this, source, person.getUid());
            }
            setResult(RESULT_OK);
            finish();
            return;
        }
        String[] uids = new String[chosen.size()];
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < uids.length; i++) {
            uids[i] = chosen.get(i).getUid();
            // Names are joined with "、": Ann and Bo give "Ann、Bo", the default name of a new
            // group.
            name.append(i > 0 ? "、" : "").append(chosen.get(i).getName());
        }
        String groupName = group != null ? group.getName() : name.toString();
        TaskExecutor.getInstance().execute(() -> {
            try {
                // Adding to an existing group returns that group's id.
                if (addToGroupId != null) {
                    EMClient.getInstance().groupManager().addUsersToGroup(addToGroupId, uids);
                    return addToGroupId;
                }
            } catch (HyphenateException e) {
                // Rethrown unchecked so that the failure reaches onError with its message.
                throw new IllegalStateException(e.getMessage());
            }
            // A group of a known group, or two or more persons, creates a group chat; one person
            // without a group gives null, which means a one-to-one chat.
            return group != null || uids.length > 1
                    ? EMClient.getInstance().groupManager().createGroup(groupName, "", uids).getGroupId() : null;
        }).setCallback(new TaskCallback<String>() {
            @Override
            public void onComplete(String chatId) {
                // Checked in the same priority as the background work: known group, then adding to
                // a group, then a new group chat, then one person.
                if (group != null) {
                    Bundle data = new Bundle();
                    data.putString("groupChatId", chatId);
                    setResult(RESULT_OK, new Intent().putExtra("data", data));
                } else if (addToGroupId != null) {
                    setResult(RESULT_OK);
                } else if (chatId != null) {
                    sendCards(chatId, EMMessage.ChatType.GroupChat);
                    ChattingActivity.startGroupChat(CreateChatOrAddMemberActivity.this, chatId);
                } else {
                    sendCards(uids[0], EMMessage.ChatType.Chat);
                    startActivity(new Intent(CreateChatOrAddMemberActivity.this, ChattingActivity.class)
                            .putExtra("userId", uids[0]).putExtra("userName", chosen.get(0).getName()));
                }
                // Each success closes the picker; errors leave it open.
                finish();
            }

            @Override
            public void onError(Throwable error) {
                // The error message is shown, and the user can try again.
                ToastUtils.show(CreateChatOrAddMemberActivity.this, error.getMessage());
            }
        });
    }

    /** Each contact card goes to the chat as a message: the card's name, phone and email. */
    private void sendCards(String chatId, EMMessage.ChatType type) {
        // With a name and phone but an empty email, the text is the formatted name string, then a
        // space and the phone.
        for (ContactPersonInfo card : cards) {
            StringBuilder text = new StringBuilder(getString(R.string.chat_contact_card, card.getName()));
            for (String field : new String[]{card.getPhone(), card.getEmail()}) {
                text.append(StringUtils.isEmpty(field) ? "" : " " + field);
            }
            EMMessage message = EMMessage.createTxtSendMessage(text.toString(), chatId);
            message.setChatType(type);
            // Sent without an attachment.
            ChatRecordAdapter.sendWithAttachment(this, message, null);
        }
    }
}
