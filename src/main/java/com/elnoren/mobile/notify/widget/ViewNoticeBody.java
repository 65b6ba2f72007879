package com.elnoren.mobile.notify.widget;

/**
 * The notice body view; its header items report clicks through NoticeBodyListener.
 */
public class ViewNoticeBody {
    public interface NoticeBodyListener {
        void onReplyOrderClick();

        void onLoadAllClick();
    }
}
