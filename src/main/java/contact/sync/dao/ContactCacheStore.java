/*
 * Reads and writes the depts table of the contacts database through the shared helper. Each row is
 * keyed by department id and book fid and keeps the department as JSON. The delete_time column is
 * stamped for every row by updateDeleteTime and reset to zero on insert. Deletes remove one book,
 * every book, or the books absent from a list.
 */
package contact.sync.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.ArrayList;
import java.util.List;

/** The departments of the signed-in user's contacts: the units' ones and those of the user's own book (fid "-1"). */
public class ContactCacheStore {
    private final ContactDeptDbHelper db;

    private ContactCacheStore(ContactDeptDbHelper db) {
        this.db = db;
    }

    public static ContactCacheStore getInstance(Context context) {
        // Each call makes a new store, but every store shares the helper instance for the current
        // account.
        return new ContactCacheStore(ContactDeptDbHelper.getInstance(context));
    }

    /** The departments of the user's own book; with the units' ones too when includeUnits. */
    public List<ContactsDepartmentInfo> getDepts(boolean includeUnits) {
        // With includeUnits the selection is null, so every row of every book is returned;
        // otherwise only the rows whose fid is "-1".
        return ContactDeptDbHelper.rows(db.getReadableDatabase().query("depts", null, includeUnits ? null : "fid = ?",
                includeUnits ? null : new String[]{"-1"}, null, null, null), ContactsDepartmentInfo.class);
    }

    public void updateDeleteTime() {
        ContentValues values = new ContentValues();
        // Stamps every department with the current time; rows written again by insertAll get zero
        // back.
        values.put("delete_time", System.currentTimeMillis());
        db.getWritableDatabase().update("depts", values, null, null);
    }

    public void deleteAll() {
        db.getWritableDatabase().delete("depts", null, null);
    }

    /** Removes the departments of the user's own book. */
    public int deleteStairSelfDept() {
        return db.getWritableDatabase().delete("depts", "fid = ?", new String[]{"-1"});
    }

    public int deleteUnitDept(String fid) {
        return db.getWritableDatabase().delete("depts", "fid = ?", new String[]{fid});
    }

    /**
     * Runs the inserts as one transaction. An insert failure returns false without marking
     * success, so endTransaction rolls back the rows written so far.
     */
    public boolean insertAll(List<ContactsDepartmentInfo> list) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        try {
            for (ContactsDepartmentInfo dept : list) {
                ContentValues values = new ContentValues();
                values.put("id", dept.getId());
                values.put("fid", dept.getFid());
                values.put("delete_time", 0);
                values.put("json", ContactDeptDbHelper.GSON.toJson(dept));
                // A row with the same id and fid replaces the old one instead of failing.
                if (database.insertWithOnConflict("depts", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    return false;
                }
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /** Removes the departments of units not in fids ("12,34,-1,"). */
    public void deleteOtherUnits(String fids) {
        List<String> args = new ArrayList<>();
        // For "12,34,-1," this gives "?,?,?" and the args 12, 34 and -1, so rows of any other fid
        // are deleted.
        String marks = ContactDeptDbHelper.placeholders(fids, args);
        db.getWritableDatabase().delete("depts", "fid NOT IN (" + marks + ")", args.toArray(new String[0]));
    }
}
