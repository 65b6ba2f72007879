/*
 * Keeps a JSON list of account records in private SharedPreferences. load parses it. save loads
 * the list, drops entries with the same account, puts the new record first and writes the list
 * back.
 */
package shared.core.app.login.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.study.account.AccountRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that signed in on this device, the latest first.
 */
public class AccountRecordStore {
    private static final String PREFS = "account_records";
    private static final String KEY = "records";

    public static List<AccountRecord> load(Context context) {
        String json = prefs(context).getString(KEY, null);
        // A missing key skips parsing, and both null cases end in an empty mutable list, so save
        // can always add to it.
        List<AccountRecord> records = json == null ? null
                : new Gson().<List<AccountRecord>>fromJson(json, new TypeToken<List<AccountRecord>>() {}.getType());
        return records == null ? new ArrayList<>() : records;
    }

    public static void save(Context context, AccountRecord record) {
        List<AccountRecord> records = load(context);
        // The loop walks backwards so that removing index i does not shift entries still to be
        // checked; every duplicate goes. For example, [A, B, A] saved with a new A becomes [A, B].
        for (int i = records.size() - 1; i >= 0; i--) {
            // record.getAccount() must be non-null, since equals is called on it.
            if (record.getAccount().equals(records.get(i).getAccount())) {
                records.remove(i);
            }
        }
        records.add(0, record);
        // apply writes to disk in the background, but a load in this process right after already
        // sees the new list.
        prefs(context).edit().putString(KEY, new Gson().toJson(records)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
