package app.core.mobile.chat.card;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.contacts.SelPersonInfo;

import lib.task.LoadCallback;

/**
 * Sends the chosen persons as contact cards: the chat screen takes them under "selPersonInfo" and opens the chat
 * with the first of them who has a uid. The callback hears when it is handed over.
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
        context.startActivity(new Intent(context, ChattingActivity.class)
                .putExtra("selPersonInfo", persons));
        callback.onPostExecute(persons);
    }
}
