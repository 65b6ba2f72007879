package com.elnoren.study.contacts.bean;

import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/** One page of the persons of a unit or of the custom book ("-1"). */
public class CataPersons {
    private List<ContactPersonInfo> allUserList;

    /** Marks each person with the book it belongs to: 2 for the custom book, 1 for a unit. */
    public void updateCata(String fid) {
        for (ContactPersonInfo person : getAllUserList()) {
            person.setFid(fid);
            person.setCata(TextUtils.equals(fid, "-1") ? 2 : 1);
        }
    }

    public List<ContactPersonInfo> getAllUserList() {
        if (allUserList == null) {
            allUserList = new ArrayList<>();
        }
        return allUserList;
    }
}
