package com.fanzhou.to;

import android.content.Context;

/** A paged server reply: the value under msg, the page cursor and the time the data was read. */
public class TMsg_New<T> {
    private int result;
    private String errorMsg;
    private T msg;
    private long lastGetTime;
    private PagesOffset pagesOffset;

    /** A failed reply that carries the message. */
    public static <T> TMsg_New<T> generateErrorResult(Context context, T msg, String errorMsg) {
        TMsg_New<T> result = new TMsg_New<>();
        result.msg = msg;
        result.errorMsg = errorMsg;
        return result;
    }

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getMsg() {
        return msg;
    }

    public long getLastGetTime() {
        return lastGetTime;
    }

    public PagesOffset getPagesOffset() {
        return pagesOffset;
    }

    /** Where the next page starts; lastPage 1 marks the last one. */
    public static class PagesOffset {
        private long lastValue;
        private String lastAuxValue;
        private int lastPage;

        public long getLastValue() {
            return lastValue;
        }

        public String getLastAuxValue() {
            return lastAuxValue;
        }

        public int getLastPage() {
            return lastPage;
        }
    }
}
