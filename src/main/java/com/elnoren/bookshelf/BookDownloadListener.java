/*
 * Tracks one book's download and mirrors it onto whichever shelf row is showing that book.
 * Download callbacks are each posted through a handler created with the main looper. Each posted
 * step updates state, error or fileInfo, then refreshes the bound BookHolder only if that holder
 * still shows this book's ssid. Completion also marks the book finished and writes that flag
 * through a SQLite-backed ShelfDao. The owner's lifecycle observer clears the view on destroy, so
 * later callbacks still update fields but refresh no row.
 */
package com.elnoren.bookshelf;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.elnoren.android.LiveHandler;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.entity.DownloadFileInfo;

import lib.core.common.log.Logger2;
import lib.core.dao.ShelfDao;
import lib.core.download.DownloadListener;
import lib.core.shelf.ShelfAdapter;

import java.util.Objects;

public class BookDownloadListener implements DownloadListener {

    public static final String TAG = "BookDownloadListener";

    public Book book;
    /**
     * Holds one of the STATE_ constants. It is written only inside posted runnables, so on the
     * main thread it changes in the order the posts were made.
     */
    public int state = STATE_IDLE;
    /**
     * Length and progress updates are applied only when this is non-null; if it is never set,
     * those callbacks neither store values nor refresh the row.
     */
    public DownloadFileInfo fileInfo;
    public Throwable error;
    /**
     * A row holder may be recycled to show another book, so read it through getCurrentView rather
     * than directly.
     */
    public ShelfAdapter.BookHolder view;
    public Handler handler;

    public ShelfDao shelfDao;

    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_ERROR = 3;

    public BookDownloadListener(Context context, final LifecycleOwner owner) {
        shelfDao = new SqliteShelfDao(context.getApplicationContext());
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // On destroy the observer unregisters itself and clears the view, so a download
                // that finishes after the screen closes never refreshes a dead row.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    assignView(BookDownloadListener.this, null);
                }
            }
        });

        handler = new LiveHandler(owner, Looper.getMainLooper());
    }

    /**
     * Static helper that sets the view field and returns the same holder, so a caller can assign
     * and use it in one expression; passing null detaches the row.
     */
    public static ShelfAdapter.BookHolder assignView(BookDownloadListener downloadListener, ShelfAdapter.BookHolder view) {
        downloadListener.view = view;
        return view;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public int getState() {
        return state;
    }

    /** Returns the bound view only while it still shows this listener's book. */
    @Nullable
    public ShelfAdapter.BookHolder getCurrentView() {
        // Requires book to be set. A holder recycled to another book, for example view ssid "b"
        // against book ssid "a", yields null; Objects.equals treats two null ssids as equal.
        return view != null && Objects.equals(view.book.getSsid(), book.getSsid())
                ? view
                : null;
    }

    public Throwable getError() {
        return error;
    }

    public DownloadFileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(DownloadFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setView(ShelfAdapter.BookHolder view) {
        this.view = view;
    }

    @Override
    public void onCancel(String id) {
        // Cancel returns to idle but leaves any earlier error object in place.
        handler.post(() -> {
            Logger2.debug(TAG, "onCancel id: " + id);
            state = STATE_IDLE;
            refreshView();
        });
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onStart(String id) {
        handler.post(() -> {
            Logger2.debug(TAG, "onStart id: " + id);
            state = STATE_STARTED;
            // A restart clears the previous failure, so the row no longer reports the error.
            error = null;
            refreshView();
        });
    }

    @Override
    public void onPending(String id) {
        handler.post(() -> {
            Logger2.debug(TAG, "onPending id: " + id);
            state = STATE_PENDING;
            refreshView();
        });
    }

    @Override
    public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
        handler.post(() -> {
            Logger2.debug(TAG, "onTotalLength id: " + id + " totalLength: " + totalLength + " existLength: " + existLength);
            if (fileInfo != null) {
                fileInfo.setExistLen(existLength);
                fileInfo.setTotalLen(totalLength);
                refreshView();
            }
        });
        // Returns false at once; the length update itself runs later, when the handler runs the
        // posted step.
        return false;
    }

    @Override
    public void onProgress(String id, long existLength, long totalLength, long speed) {
        handler.post(() -> {
            if (fileInfo != null) {
                fileInfo.setExistLen(existLength);
                fileInfo.setTotalLen(totalLength);
                refreshView();
            }
        });
    }

    @Override
    public void onCompleted(String id) {
        handler.post(() -> {
            Logger2.debug(TAG, "onCompleted id: " + id);
            state = STATE_IDLE;

            // The holder's own Book object is flagged too, because view.book may be a different
            // object from book even though both share the same ssid.
            ShelfAdapter.BookHolder currentView = getCurrentView();
            if (currentView != null) {
                currentView.book.setCompleted(1);
            }

            book.setCompleted(1);
            // A positive downloadTime is passed along with the flag; when it is 0 or negative, the
            // one-argument overload is called instead.
            if (book.downloadTime > 0L) {
                shelfDao.updateCompletedFlag(book.ssid, book.downloadTime);
            } else {
                shelfDao.updateCompletedFlag(book.ssid);
            }

            refreshView();
        });
    }

    @Override
    public void onError(final String id, final Throwable error) {
        handler.post(() -> {
            Logger2.debug(TAG, "onError id: " + id + " error: " + (error != null ? error.getMessage() : ""));
            // error may be null. In that case the log prints an empty message, but the row still
            // switches to the error state.
            state = STATE_ERROR;
            this.error = error;
            refreshView();
        });
    }

    /**
     * Every posted callback ends here; with no bound view, or a recycled one, it does nothing.
     */
    private void refreshView() {
        ShelfAdapter.BookHolder currentView = getCurrentView();
        if (currentView != null) {
            currentView.refresh();
        }
    }
}
