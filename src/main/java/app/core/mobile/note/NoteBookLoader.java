package app.core.mobile.note;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * Loads the notebook that a new note goes into: the signed-in user's root notebook.
 */
public class NoteBookLoader {
    private final Context context;

    public NoteBookLoader(Context context) {
        this.context = context;
    }

    /** Null when nobody is signed in. */
    public NoteBook load() {
        Account account = AccountManager.getInstance().getAccount();
        return account == null ? null : new NoteBook(NoteBook.ROOT_CID, account.getPuid());
    }
}
