package lib.core.dao;

import com.elnoren.document.Book;

/**
 * The store of the shelf's books.
 */
public interface BookDao {
    void update(Book book);
}
