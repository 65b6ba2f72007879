/*
 * Shelf row variant. After inflation it looks up an author label and a container by resource name,
 * fills the cover and the author from a Book, and stripes rows by position. The base BookView
 * receives the container and a layout id through the two getProcess overrides.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.document.Book;

import lib.core.common.log.Logger2;
import lib.core.ui.ResUtils;
import lib.core.ui.view.ViewFinder;

public class BookView1 extends BookView {

    public Context mContext;
    public TextView mAuthorView;
    public ViewGroup processContainer;

    public BookView1(Context context) {
        super(context);
        mContext = context;
    }

    public BookView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BookView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // IDs are resolved by name at runtime rather than through R, so the inflated layout must
        // contain views named author and info.
        mAuthorView = (TextView) ViewFinder.find(this, ResUtils.getResId(mContext, "id", "author"));
        processContainer = (ViewGroup) ViewFinder.find(this, ResUtils.getResId(mContext, "id", "info"));
    }

    @Override
    public void refreshState() {
        super.refreshState();
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        // alternate row backgrounds
        int resId = position % 2 == 0
                ? ResUtils.getResId(mContext, "drawable", "list_bg1")
                : ResUtils.getResId(mContext, "drawable", "list_bg0");
        // For example, positions 0 and 2 get list_bg1 and position 1 gets list_bg0.
        setBackgroundResource(resId);
    }

    @Override
    public void bindBook(Book book, Bitmap stamp, Bitmap overlay) {
        Logger2.info(TAG, "change out info in book view 1");

        // The stamp bitmap takes priority; overlay is shown only when stamp is null, and it may
        // itself be null.
        if (stamp != null) {
            coverView.setImageBitmap(stamp);
        } else {
            coverView.setImageBitmap(overlay);
        }
        mAuthorView.setText(book.author);
    }

    @Override
    public ViewGroup getProcessContainer() {
        return processContainer;
    }

    @Override
    public int getProcessLayoutId() {
        // Resolved by name on each call, so a missing layout name surfaces only when the base
        // class asks for it.
        return ResUtils.getResId(mContext, "layout", "book_dl_process1");
    }
}
