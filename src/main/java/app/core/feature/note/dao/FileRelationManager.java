/*
 * Keeps FileRelation records in a SQLite table of four text columns. Each record ties a local path
 * to a URL, a CRC and an object id. Each record can be found or updated by any one of the last
 * three; find and update build the same "column = ?" clause, and values() maps a record onto all
 * four columns. One instance is shared and opened on the application context.
 */
package app.core.feature.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.note.bean.FileRelation;

/**
 * The local store of file relations (file_relation): local path by object id, CRC or URL.
 */
public class FileRelationManager extends SQLiteOpenHelper {
    private static FileRelationManager instance;

    private FileRelationManager(Context context) {
        super(context, "file_relation.db", null, 1);
    }

    public static synchronized FileRelationManager getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any activity, so holding the shared instance keeps
            // no screen alive.
            instance = new FileRelationManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There are no keys or unique constraints, so several rows can share a URL, CRC or object
        // id.
        db.execSQL("CREATE TABLE file_relation (localPath TEXT, url TEXT, crc TEXT, objectid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public FileRelation findByObjectId(String objectId) {
        return find("objectid", objectId);
    }

    public FileRelation findByCrc(String crc) {
        return find("crc", crc);
    }

    public FileRelation findByUrl(String url) {
        return find("url", url);
    }

    /**
     * The update methods only change rows that already exist; when no row matches, nothing is
     * written and the caller has to insert instead.
     */
    public void updateByObjectId(FileRelation relation) {
        update("objectid", relation.getObjectid(), relation);
    }

    public void updateByCrc(FileRelation relation) {
        update("crc", relation.getCrc(), relation);
    }

    public void updateByUrl(FileRelation relation) {
        update("url", relation.getUrl(), relation);
    }

    public void insert(FileRelation relation) {
        // Always adds a new row, even when one with the same key exists.
        getWritableDatabase().insert("file_relation", null, values(relation));
    }

    private FileRelation find(String column, String value) {
        // The limit "1" returns at most one row; without an ORDER BY, which of several matching
        // rows comes back is left to SQLite. No match gives null.
        try (Cursor cursor = getReadableDatabase().query("file_relation", null, column + " = ?", new String[]{value},
                null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            FileRelation relation = new FileRelation();
            relation.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("localPath")));
            relation.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            relation.setCrc(cursor.getString(cursor.getColumnIndexOrThrow("crc")));
            relation.setObjectid(cursor.getString(cursor.getColumnIndexOrThrow("objectid")));
            return relation;
        }
    }

    private void update(String column, String value, FileRelation relation) {
        // Rewrites all four columns of every matching row, the key column included, so a null
        // field in the record clears the stored value.
        getWritableDatabase().update("file_relation", values(relation), column + " = ?", new String[]{value});
    }

    private static ContentValues values(FileRelation relation) {
        ContentValues values = new ContentValues();
        values.put("localPath", relation.getLocalPath());
        values.put("url", relation.getUrl());
        values.put("crc", relation.getCrc());
        values.put("objectid", relation.getObjectid());
        return values;
    }
}
