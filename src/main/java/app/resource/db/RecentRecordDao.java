/*
 * Stores recent-record rows for every user in a single SQLite table and returns them as
 * ResourceLog objects. All reads go through query, which sorts by user_id then order_number.
 * getNextOrderNumber gives a new row a number below the rest, and deleteRecordsBeyond trims the
 * unpinned list starting from the highest numbers. The multi-row writers wrap their work in a
 * transaction, so an exception thrown part way rolls the whole batch back.
 */
package app.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent-record rows of every user of the device. A user's rows are listed by order_number, lowest first,
 * pinned rows (top_sign above 0) apart from unpinned ones (top_sign 0); a new number is one below the lowest of its
 * top_sign, so a new row comes first. The table has no unique key: callers delete a row before they store it again.
 */
public class RecentRecordDao extends SQLiteOpenHelper {
    private static final String TABLE = "recent_record";
    /**
     * With no unique constraint this can match several rows; delete removes all of them and
     * getRecord returns the first.
     */
    private static final String BY_KEY = "user_id = ? AND cataid = ? AND res_key = ?";
    private static RecentRecordDao instance;

    private final Context context;

    public RecentRecordDao(Context context) {
        super(context.getApplicationContext(), "recent_record.db", null, 1);
        this.context = context.getApplicationContext();
    }

    public static synchronized RecentRecordDao getInstance(Context context) {
        // A new helper is built on first use, or when the caller's application context is a
        // different object from the one held.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RecentRecordDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created; no column is unique, so one user, cataid and
        // key can appear on several rows.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cataid TEXT,"
                + " res_key TEXT, top_sign INTEGER, resource_json TEXT, update_time INTEGER, order_number INTEGER,"
                + " record_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database, creating the table on first use. */
    public void prepare() {
        // The first getWritableDatabase call creates the file and runs onCreate.
        getWritableDatabase();
    }

    public ResourceLog getRecord(String userId, String cataid, String key) {
        List<ResourceLog> logs = query(BY_KEY, new String[]{userId, cataid, key}, -1);
        return logs.isEmpty() ? null : logs.get(0);
    }

    public int getNextOrderNumber(String userId, int topSign) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MIN(order_number) FROM " + TABLE
                + " WHERE user_id = ? AND top_sign = ?", new String[]{userId, String.valueOf(topSign)})) {
            // The result is one below the current minimum for that user and top_sign, so the row
            // sorts first: numbers -2, -1 and 0 give -3; with no rows MIN is NULL and 0 is
            // returned.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) - 1 : 0;
        }
    }

    public int deleteRecord(String userId, String cataid, String key) {
        return getWritableDatabase().delete(TABLE, BY_KEY, new String[]{userId, cataid, key});
    }

    public void insertRecord(ResourceLog log) {
        ContentValues values = new ContentValues();
        values.put("user_id", log.getUserId());
        values.put("cataid", log.getCataid());
        values.put("res_key", log.getKey());
        values.put("top_sign", log.getTopSign());
        values.put("resource_json", log.getResourceJson());
        values.put("update_time", log.getUpdateTime());
        values.put("order_number", log.getOrderNumber());
        values.put("record_count", log.getRecordCount());
        // Nothing checks existing rows, so inserting one key twice leaves two rows.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void insertRecords(List<ResourceLog> logs) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction makes the batch a single commit, and an exception rolls back the rows
        // already inserted.
        db.beginTransaction();
        try {
            for (ResourceLog log : logs) {
                insertRecord(log);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores each row in place of the user's row of the same cataid and key. */
    public void saveRecords(String userId, List<ResourceLog> logs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ResourceLog log : logs) {
                // Deleting first keeps one row per key, since inserts never replace; the delete
                // matches the userId argument while the stored row keeps log.getUserId().
                deleteRecord(userId, log.getCataid(), log.getKey());
                insertRecord(log);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces all of the user's rows with logs. */
    public void replaceRecords(String userId, List<ResourceLog> logs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // insertRecords begins a transaction nested in this one, so the clear and the inserts
            // commit or roll back together.
            clearRecords(userId);
            insertRecords(logs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Keeps the user's first max unpinned rows and deletes the rest. */
    public void deleteRecordsBeyond(String userId, int max) {
        // LIMIT -1 means no limit, so the subquery picks every unpinned row after the first max by
        // order_number: with 25 rows and max 20, the 5 highest numbers, the earliest stored, are
        // deleted; max 0 deletes every unpinned row.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE _id IN (SELECT _id FROM " + TABLE
                + " WHERE user_id = ? AND top_sign = 0 ORDER BY order_number LIMIT -1 OFFSET ?)", new Object[]{userId, max});
    }

    /** The user's unpinned rows, at most limit of them (-1: all). */
    public List<ResourceLog> getRecords(String userId, int limit) {
        return query("user_id = ? AND top_sign = 0", new String[]{userId}, limit);
    }

    public List<ResourceLog> queryMicroRecords(String userId, int limit) {
        return getRecords(userId, limit);
    }

    /** The user's pinned rows, at most limit of them (-1: all). */
    public List<ResourceLog> queryAppRecords(String userId, int limit) {
        return query("user_id = ? AND top_sign > 0", new String[]{userId}, limit);
    }

    public List<ResourceLog> getUserRecords(String userId) {
        return query("user_id = ?", new String[]{userId}, -1);
    }

    /** The rows of every user. */
    public List<ResourceLog> getAllRecords() {
        return query(null, null, -1);
    }

    public boolean hasRecords() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE) > 0;
    }

    public int countRecords(String userId) {
        // Counts pinned and unpinned rows alike, unlike getRecords.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "user_id = ?", new String[]{userId});
    }

    /** Deletes the user's rows; returns how many. */
    public int clearRecords(String userId) {
        return getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{userId});
    }

    public void deleteUserRecords(String userId) {
        clearRecords(userId);
    }

    /** Deletes the rows of every user. */
    public void clearRecords() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void clearAllRecords() {
        clearRecords();
    }

    private List<ResourceLog> query(String selection, String[] args, int limit) {
        List<ResourceLog> logs = new ArrayList<>();
        // A negative limit passes a null LIMIT, so all rows come back; sorting by user_id first
        // keeps each user's rows together when selection is null.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                "user_id, order_number", limit < 0 ? null : String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                ResourceLog log = new ResourceLog();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so every read fails on a table without it.
                log.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                log.setCataid(cursor.getString(cursor.getColumnIndexOrThrow("cataid")));
                log.setKey(cursor.getString(cursor.getColumnIndexOrThrow("res_key")));
                log.setTopSign(cursor.getInt(cursor.getColumnIndexOrThrow("top_sign")));
                log.setResourceJson(cursor.getString(cursor.getColumnIndexOrThrow("resource_json")));
                log.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("update_time")));
                log.setOrderNumber(cursor.getInt(cursor.getColumnIndexOrThrow("order_number")));
                log.setRecordCount(cursor.getInt(cursor.getColumnIndexOrThrow("record_count")));
                logs.add(log);
            }
        }
        return logs;
    }
}
