/*
 * Opens one SQLite file per signed-in account, for example contacts_42.db for puid "42". It holds
 * persons, departments, units and the persons_depts links. Each row stores its object as JSON in a
 * json column beside the key columns. The rows and placeholders helpers are shared with the
 * department and person stores, and this class works the persons_depts table itself.
 */
package contact.sync.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's contacts database (one file per puid): persons, departments, units and the links of
 * persons to departments. Each row keeps its record as JSON beside the columns it is looked up by. This class
 * also works the links table (unit_fid is the unit, "-1" the user's own book).
 */
public class ContactDeptDbHelper extends SQLiteOpenHelper {
    /**
     * Replaced when the account's puid or the application context changes, so callers always get
     * the current account's file.
     */
    private static ContactDeptDbHelper instance;
    static final Gson GSON = new Gson();

    private final Context context;
    private final String puid;

    private ContactDeptDbHelper(Context context, String puid) {
        // Version 1: the schema exists only in onCreate, and onUpgrade changes nothing.
        super(context.getApplicationContext(), "contacts_" + puid + ".db", null, 1);
        this.context = context.getApplicationContext();
        this.puid = puid;
    }

    public static synchronized ContactDeptDbHelper getInstance(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (instance == null || !TextUtils.equals(instance.puid, puid) || instance.context != context.getApplicationContext()) {
            // The previous account's database is closed before the new helper takes its place.
            if (instance != null) {
                instance.close();
            }
            instance = new ContactDeptDbHelper(context, puid);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE persons (uid TEXT, fid TEXT, cata INTEGER, delete_time INTEGER, json TEXT, PRIMARY KEY (uid, fid))");
        db.execSQL("CREATE TABLE depts (id TEXT, fid TEXT, delete_time INTEGER, json TEXT, PRIMARY KEY (id, fid))");
        db.execSQL("CREATE TABLE units (fid TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE persons_depts (uid TEXT, unit_fid TEXT, deptid INTEGER, json TEXT, PRIMARY KEY (uid, unit_fid, deptid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The JSON column of each row the query returns, as objects of the class. */
    static <T> List<T> rows(Cursor cursor, Class<T> cls) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Each query must return the json column; queries passing null columns select all
                // of them. Every row is parsed with the shared Gson.
                list.add(GSON.fromJson(cursor.getString(cursor.getColumnIndex("json")), cls));
            }
        } finally {
            // The cursor is closed even when parsing throws.
            cursor.close();
        }
        return list;
    }

    /** "12,34,-1," as "?,?,?" with the values in args. */
    static String placeholders(String ids, List<String> args) {
        StringBuilder marks = new StringBuilder();
        // split drops trailing empty pieces and the isEmpty check skips empty ones in the middle,
        // so "12,,34," gives "?,?" and the args 12 and 34.
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id)) {
                args.add(id);
                marks.append(marks.length() == 0 ? "?" : ",?");
            }
        }
        return marks.toString();
    }

    /**
     * Runs one query per department and joins the results in the order of the list.
     */
    public List<PersonsDeptsInfo> getByDepts(List<ContactsDepartmentInfo> depts) {
        List<PersonsDeptsInfo> list = new ArrayList<>();
        for (ContactsDepartmentInfo dept : depts) {
            list.addAll(getByDeptId(dept.getId()));
        }
        return list;
    }

    public void deleteByDepts(List<ContactsDepartmentInfo> depts) {
        for (ContactsDepartmentInfo dept : depts) {
            getWritableDatabase().delete("persons_depts", "deptid = ?", new String[]{dept.getId()});
        }
    }

    public List<PersonsDeptsInfo> getByDeptId(String deptId) {
        return rows(getReadableDatabase().query("persons_depts", null, "deptid = ?", new String[]{deptId}, null, null, null), PersonsDeptsInfo.class);
    }

    public int countByUid(String uid) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM persons_depts WHERE uid = ?", new String[]{uid})) {
            // COUNT(*) always returns one row; the zero fallback covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void deleteAll() {
        getWritableDatabase().delete("persons_depts", null, null);
    }

    public void deleteByUnitFid(int unitFid) {
        // The int fid is bound as its decimal text, the same form insertOrUpdate stores.
        getWritableDatabase().delete("persons_depts", "unit_fid = ?", new String[]{String.valueOf(unitFid)});
    }

    /**
     * One transaction for the whole list: the first failed insert returns false and, with success
     * never marked, rolls back the earlier inserts.
     */
    public boolean insertAll(List<PersonsDeptsInfo> list, String unitFid, boolean replace) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (PersonsDeptsInfo info : list) {
                if (!insertOrUpdate(info, unitFid)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public boolean insertOrUpdate(PersonsDeptsInfo info, String unitFid) {
        // The unit is set on the object before it is serialized, so the stored JSON matches the
        // unit_fid column.
        info.setUnitFid(unitFid);
        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("unit_fid", unitFid);
        values.put("deptid", info.getDeptid());
        values.put("json", GSON.toJson(info));
        // A link with the same uid, unit and department replaces the old row.
        return getWritableDatabase().insertWithOnConflict("persons_depts", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Each person of the unit with the department they are in. */
    public Map<String, Integer> getUserDeptIds(String unitFid) {
        Map<String, Integer> map = new HashMap<>();
        // An empty uid selects every link of the unit; if a person has several departments, the
        // map keeps the one read last.
        for (PersonsDeptsInfo info : findPersons("", unitFid)) {
            map.put(info.getUid(), info.getDeptid());
        }
        return map;
    }

    public boolean exists(String uid, int deptId, int unitFid) {
        return !getByUidAndFid(uid, unitFid).isEmpty();
    }

    public boolean updateUnitDept(PersonsDeptsInfo info, int unitFid) {
        // Removing all of the person's links in the unit first leaves them with only the new
        // department there.
        getWritableDatabase().delete("persons_depts", "uid = ? AND unit_fid = ?", new String[]{info.getUid(), String.valueOf(unitFid)});
        return insertOrUpdate(info, String.valueOf(unitFid));
    }

    public List<PersonsDeptsInfo> getByUidAndFid(String uid, int unitFid) {
        return rows(getReadableDatabase().query("persons_depts", null, "uid = ? AND unit_fid = ?",
                new String[]{uid, String.valueOf(unitFid)}, null, null, null), PersonsDeptsInfo.class);
    }

    /** The links of the unit, of one person when uid is not empty. */
    public List<PersonsDeptsInfo> findPersons(String uid, String unitFid) {
        // TextUtils.isEmpty also treats a null uid as empty, so null lists the whole unit.
        if (TextUtils.isEmpty(uid)) {
            return rows(getReadableDatabase().query("persons_depts", null, "unit_fid = ?", new String[]{unitFid}, null, null, null), PersonsDeptsInfo.class);
        }
        return rows(getReadableDatabase().query("persons_depts", null, "uid = ? AND unit_fid = ?", new String[]{uid, unitFid}, null, null, null), PersonsDeptsInfo.class);
    }

    public void deleteOtherUnits(String fids) {
        List<String> args = new ArrayList<>();
        String marks = placeholders(fids, args);
        getWritableDatabase().delete("persons_depts", "unit_fid NOT IN (" + marks + ")", args.toArray(new String[0]));
    }
}
