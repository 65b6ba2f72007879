package com.elnoren.mobile.notify;

import com.elnoren.mobile.group.PraiseUser;

import java.util.List;

/**
 * A notice as the server sends it: its id, the text telling of its last edit and who praised it.
 */
public class NoticeInfo {
    private int id;
    private String updateText;
    private int praise_count;
    private List<PraiseUser> praise_users;

    public int getId() {
        return id;
    }

    public String getUpdateText() {
        return updateText;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }
}
