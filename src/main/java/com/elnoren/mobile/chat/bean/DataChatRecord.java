package com.elnoren.mobile.chat.bean;

import java.util.List;

/**
 * A page of the server's chat record: the result, and the records with the time to ask from next.
 */
public class DataChatRecord {
    private int result;
    private String msg;
    private String errorMsg;
    private long lastTime;
    private List<ChatRecord> list;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public List<ChatRecord> getList() {
        return list;
    }

    public void setList(List<ChatRecord> list) {
        this.list = list;
    }
}
