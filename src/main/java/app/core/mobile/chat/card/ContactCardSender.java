package app.core.mobile.chat.card;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.study.contacts.SelPersonInfo;

import lib.task.LoadCallback;

/**
 * Sends the chosen persons as contact cards: the contact picker takes them under "selPersonInfo", and they go as card
 * messages into the chat that the user picks there. The callback hears when they are handed over.
 */
public class ContactCardSender {
    private final Context context;
    private final SelPersonInfo persons;
    private final LoadCallback callback;

    public ContactCardSender(Context context, SelPersonInfo persons, LoadCallback callback) {
        this.context = context;
        this.persons = persons;
        this.callback = callback;
    }

    public void send() {
        callback.onPreExecute();
        context.startActivity(new Intent(context, CreateChatOrAddMemberActivity.class)
                .putExtra("selPersonInfo", persons));
        callback.onPostExecute(persons);
    }
}
