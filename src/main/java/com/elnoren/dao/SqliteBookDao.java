/*
 * Stores each book's file path in a SQLite table keyed by ssid. The table is opened through an
 * SQLiteOpenHelper on the application context. update rewrites book_path for the row whose ssid
 * matches the book.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.document.Book;

import lib.core.dao.BookDao;

/**
 * The books table of the local database.
 */
public class SqliteBookDao implements BookDao {
    public static final String DB_NAME = "books.db";
    public static final String TABLE = "books";
    private final SQLiteOpenHelper helper;

    public SqliteBookDao(Context context) {
        // Uses the application context so the helper holds no activity. With version 1, onCreate
        // runs only when the database file is first created.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (ssid TEXT PRIMARY KEY, book_path TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    @Override
    public void update(Book book) {
        ContentValues values = new ContentValues();
        values.put("book_path", book.getBookPath());
        // Only changes an existing row: if no row has this ssid, nothing is inserted.
        getDatabase().update(TABLE, values, "ssid = ?", new String[]{book.getSsid()});
    }
}
