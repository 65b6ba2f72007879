package com.elnoren.mobile.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.chat.bean.MessageLimiteEntity;

/**
 * The local store of send times (message_limit): one row per user, conversation and type, the latest time.
 */
public class MessageLimiteDatabase extends SQLiteOpenHelper {
    private static MessageLimiteDatabase instance;
    private final MessageLimiteDao dao = new MessageLimiteDao();

    private MessageLimiteDatabase(Context context) {
        super(context, "message_limit.db", null, 1);
    }

    public static synchronized MessageLimiteDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MessageLimiteDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message_limit (uid TEXT, conversationId TEXT, type INTEGER, sendTime INTEGER,"
                + " PRIMARY KEY (uid, conversationId, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public MessageLimiteDao messageLimiteDao() {
        return dao;
    }

    public class MessageLimiteDao {
        public void insert(MessageLimiteEntity entity) {
            ContentValues values = new ContentValues();
            values.put("uid", entity.getUid());
            values.put("conversationId", entity.getConversationId());
            values.put("type", entity.getType());
            values.put("sendTime", entity.getSendTime());
            getWritableDatabase().insertWithOnConflict("message_limit", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
