package com.elnoren.study.contacts.bean;

/**
 * A server reply holding one page of contacts.
 */
public class TContactDataList<T> {
    private int result;
    private String errorMsg;
    private Page<T> data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Page<T> getData() {
        return data;
    }

    /** A page of contacts and how many there are in all. */
    public static class Page<T> {
        private int allCount;
        private java.util.List<T> list;

        public int getAllCount() {
            return allCount;
        }

        public java.util.List<T> getList() {
            return list;
        }
    }
}
