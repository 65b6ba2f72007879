/*
 * Stores units in the units table, one row per fid holding the whole object as JSON; every write
 * goes through update, which rewrites the row with a matching fid or else inserts one, so
 * insertAll adds or replaces.
 */
package contact.sync.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.study.contacts.MultipleUnitsInfo;

import java.util.List;

/** The units (organizations) of the signed-in user. */
public class MultipleUnitsDao {
    private final ContactDeptDbHelper db;

    private MultipleUnitsDao(ContactDeptDbHelper db) {
        this.db = db;
    }

    public static MultipleUnitsDao getInstance(Context context) {
        return new MultipleUnitsDao(ContactDeptDbHelper.getInstance(context));
    }

    public List<MultipleUnitsInfo> getAll() {
        // Ordering by rowid gives insertion order, and replacing a unit keeps its place.
        return ContactDeptDbHelper.rows(db.getReadableDatabase().query("units", null, null, null, null, null, "rowid"), MultipleUnitsInfo.class);
    }

    public List<MultipleUnitsInfo> getUnits() {
        return getAll();
    }

    public int deleteAll() {
        return db.getWritableDatabase().delete("units", null, null);
    }

    public boolean insertAll(List<MultipleUnitsInfo> list) {
        for (MultipleUnitsInfo unit : list) {
            // Stops at the first unit whose write fails; units before it stay written, and an
            // empty list returns true.
            if (!update(unit)) {
                return false;
            }
        }
        return true;
    }

    public boolean update(MultipleUnitsInfo unit) {
        ContentValues values = new ContentValues();
        values.put("fid", unit.getFid());
        values.put("json", ContactDeptDbHelper.GSON.toJson(unit));
        SQLiteDatabase database = db.getWritableDatabase();
        // If fid A is already stored, the update count is 1 and the insert is skipped; a new fid
        // gives 0, so insert runs, and its -1 on failure makes the result false.
        return database.update("units", values, "fid = ?", new String[]{unit.getFid()}) > 0
                || database.insert("units", null, values) != -1;
    }
}
