/*
 * Keeps topic drafts in a SQLite table through one shared helper. Each row holds the owner uid,
 * group id, bbsid, save flag and update time as columns for filtering and sorting, plus the whole
 * draft as JSON, which reads turn back into TopicHistory objects. Rows are keyed by uuid, so
 * saving a draft again replaces its row.
 */
package lib.app.mobile.circle.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.group.TopicHistory;

import java.util.ArrayList;
import java.util.List;

import lib.json.GsonProvider;

/**
 * Topic drafts kept on the device (table topic_history), one row per draft with the draft as JSON.
 */
public class TopicHistoryDao extends SQLiteOpenHelper {
    private static TopicHistoryDao instance;

    private TopicHistoryDao(Context context) {
        super(context.getApplicationContext(), "topic_history.db", null, 1);
    }

    public static synchronized TopicHistoryDao getInstance(Context context) {
        // synchronized makes concurrent first calls build only one helper, which keeps the
        // application context rather than the caller's.
        if (instance == null) {
            instance = new TopicHistoryDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE topic_history (uuid TEXT PRIMARY KEY, uid TEXT, groupId TEXT, bbsid TEXT,"
                + " isNormalSave INTEGER, updateTime INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** How many drafts the group has. */
    public int getDraftCount(String groupId, String bbsid) {
        // uid is not in this filter, so the count covers every user's drafts of the group.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM topic_history WHERE groupId = ? AND bbsid = ?",
                new String[]{String.valueOf(groupId), String.valueOf(bbsid)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The user's drafts of the group still marked as normally saved, newest first. */
    public List<TopicHistory> getDrafts(String uid, String groupId, String bbsid) {
        return query(uid, groupId, bbsid, " AND isNormalSave = 1");
    }

    /** All the user's drafts of the group, newest first. */
    public List<TopicHistory> getAllDrafts(String uid, String groupId, String bbsid) {
        return query(uid, groupId, bbsid, "");
    }

    private List<TopicHistory> query(String uid, String groupId, String bbsid, String condition) {
        List<TopicHistory> drafts = new ArrayList<>();
        // condition is joined into the SQL text, not bound; the two callers pass only fixed
        // strings.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM topic_history WHERE uid = ? AND groupId = ?"
                        + " AND bbsid = ?" + condition + " ORDER BY updateTime DESC",
                new String[]{String.valueOf(uid), String.valueOf(groupId), String.valueOf(bbsid)})) {
            while (cursor.moveToNext()) {
                // Rows arrive sorted by updateTime descending, so index 0 of the list is the
                // latest save.
                drafts.add(GsonProvider.getGson().fromJson(cursor.getString(0), TopicHistory.class));
            }
        }
        return drafts;
    }

    /** Stores the draft as it is now. */
    public void update(TopicHistory history) {
        ContentValues values = new ContentValues();
        values.put("uuid", history.getUuid());
        values.put("uid", history.getUid());
        values.put("groupId", history.getGroupId());
        values.put("bbsid", history.getGroupBBSId());
        values.put("isNormalSave", history.getIsNormalSave());
        values.put("updateTime", history.getUpdateTime());
        values.put("json", GsonProvider.getGson().toJson(history));
        // CONFLICT_REPLACE removes any row with the same uuid before inserting, so this both adds
        // new drafts and overwrites old ones.
        getWritableDatabase().insertWithOnConflict("topic_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Drops the draft once it has been posted. */
    public void delete(String uuid) {
        getWritableDatabase().delete("topic_history", "uuid = ?", new String[]{String.valueOf(uuid)});
    }
}
