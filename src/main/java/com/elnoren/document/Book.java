package com.elnoren.document;

/**
 * A book on the shelf: its id (ssid) and the path of its file.
 */
public class Book {
    public String ssid;
    public String bookPath;

    public String getSsid() {
        return ssid;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }
}
