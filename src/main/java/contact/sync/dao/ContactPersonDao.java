/*
 * Reads and writes the persons table, one row per person and book, keyed by uid and fid, with the
 * person stored as JSON. cata separates the synced books (1 and 2) from other rows, which the list
 * and cleanup queries rely on. updateDeleteTime stamps every row, while inserts and updateByUids
 * set it back to zero. Rows are removed by person, by book, or by the books not in a list.
 */
package contact.sync.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The persons of the signed-in user's contacts, one row per person and book (fid: a unit, "-1" the user's own
 * book, "" a person looked up alone). cata 1 and 2 rows belong to the synced books.
 */
public class ContactPersonDao {
    private final ContactDeptDbHelper db;

    private ContactPersonDao(ContactDeptDbHelper db) {
        this.db = db;
    }

    public static ContactPersonDao getInstance(Context context) {
        return new ContactPersonDao(ContactDeptDbHelper.getInstance(context));
    }

    /** The person of the uid, from any book. */
    public ContactPersonInfo getPerson(String uid) {
        // Sorted by cata, so when the person is in several books the row with the lowest cata is
        // returned; null when no row matches.
        List<ContactPersonInfo> list = ContactDeptDbHelper.rows(db.getReadableDatabase().query("persons", null,
                "uid = ?", new String[]{uid}, null, null, "cata"), ContactPersonInfo.class);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every person of the synced books once, by full pinyin. */
    public List<ContactPersonInfo> getPersons() {
        // GROUP BY uid collapses a person found in several synced books to one row; which of those
        // rows SQLite keeps is not fixed by the query.
        List<ContactPersonInfo> list = ContactDeptDbHelper.rows(db.getReadableDatabase().rawQuery(
                "SELECT json FROM persons WHERE cata IN (1, 2) GROUP BY uid", null), ContactPersonInfo.class);
        // String.valueOf turns a null pinyin into "null", so the sort never throws on a missing
        // value.
        Collections.sort(list, (a, b) -> String.valueOf(a.getFullpinyin()).compareTo(String.valueOf(b.getFullpinyin())));
        return list;
    }

    public void updateDeleteTime() {
        ContentValues values = new ContentValues();
        values.put("delete_time", System.currentTimeMillis());
        // Stamps every person, whatever the book, with the current time.
        db.getWritableDatabase().update("persons", values, null, null);
    }

    public void removePerson(String uid, String fid) {
        db.getWritableDatabase().delete("persons", "uid = ? AND fid = ?", new String[]{uid, fid});
    }

    public void deleteAll() {
        db.getWritableDatabase().delete("persons", null, null);
    }

    public int deleteUnitContactPersonByUnitFid(String fid, int cata) {
        // Returns the number of rows removed for that book and cata.
        return db.getWritableDatabase().delete("persons", "fid = ? AND cata = ?", new String[]{fid, String.valueOf(cata)});
    }

    /**
     * One transaction: the first failed insert returns false without marking success, so the whole
     * batch rolls back.
     */
    public boolean insertAll(List<ContactPersonInfo> list, String fid, int cata) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        try {
            for (ContactPersonInfo person : list) {
                if (!insertOrUpdate(person, fid, cata)) {
                    return false;
                }
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    public boolean insertOrUpdate(ContactPersonInfo person, String fid, int cata) {
        ContentValues values = new ContentValues();
        values.put("uid", person.getUid());
        values.put("fid", fid);
        values.put("cata", cata);
        values.put("delete_time", 0);
        values.put("json", ContactDeptDbHelper.GSON.toJson(person));
        // A row with the same uid and fid is replaced; its delete_time goes back to zero.
        return db.getWritableDatabase().insertWithOnConflict("persons", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean existsInUnit(String uid, String fid) {
        return !ContactDeptDbHelper.rows(db.getReadableDatabase().query("persons", null, "uid = ? AND fid = ?",
                new String[]{uid, fid}, null, null, null), ContactPersonInfo.class).isEmpty();
    }

    public boolean deleteFromUnit(String uid, int fid) {
        // True when at least one row was removed; the int fid is matched as its decimal text.
        return db.getWritableDatabase().delete("persons", "uid = ? AND fid = ?", new String[]{uid, String.valueOf(fid)}) > 0;
    }

    /** Keeps the persons of the uids ("a,b"): clears their deletion time. */
    public void updateByUids(String uids) {
        List<String> args = new ArrayList<>();
        // For "a,b" this gives "uid IN (?,?)" with the args a and b; every row of those uids is
        // reset, in every book.
        String marks = ContactDeptDbHelper.placeholders(uids, args);
        ContentValues values = new ContentValues();
        values.put("delete_time", 0);
        db.getWritableDatabase().update("persons", values, "uid IN (" + marks + ")", args.toArray(new String[0]));
    }

    /** Removes the synced persons of books not in fids ("12,34,-1,"). */
    public void deleteOtherUnits(String fids) {
        List<String> args = new ArrayList<>();
        String marks = ContactDeptDbHelper.placeholders(fids, args);
        // Only rows of cata 1 or 2 are removed, so other rows stay even when their fid is not
        // listed.
        db.getWritableDatabase().delete("persons", "cata IN (1, 2) AND fid NOT IN (" + marks + ")", args.toArray(new String[0]));
    }
}
