package com.elnoren.mobile.study.home;

import java.util.List;

/**
 * The invite codes of the user's home page.
 */
public class InviteCodeData {
    private List<InviteCode> list;

    public List<InviteCode> getList() {
        return list;
    }
}
