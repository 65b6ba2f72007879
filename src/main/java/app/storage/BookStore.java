/*
 * Lists the books recorded in the table that SqliteBookDao names, filling each Book with only its
 * ssid and book path.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the books of the local books table.
 */
public class BookStore {
    private final SqliteBookDao dao;

    public BookStore(Context context) {
        dao = new SqliteBookDao(context);
    }

    public List<Book> getBooks() {
        List<Book> books = new ArrayList<>();
        // Columns are read by position, so indices 0 and 1 follow this projection's order.
        Cursor cursor = dao.getDatabase().query(SqliteBookDao.TABLE, new String[]{"ssid", "book_path"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Book book = new Book();
                book.ssid = cursor.getString(0);
                book.bookPath = cursor.getString(1);
                books.add(book);
            }
        } finally {
            // Closed in finally so an exception while reading does not leave the cursor open.
            cursor.close();
        }
        return books;
    }
}
