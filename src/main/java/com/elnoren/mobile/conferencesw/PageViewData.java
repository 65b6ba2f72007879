package com.elnoren.mobile.conferencesw;

import java.util.ArrayList;

/**
 * The members shown on one page of the online class's pager.
 */
public class PageViewData extends ArrayList<UserStatusData> {

    /** Whether the other page shows other members (or the same ones in another order). */
    public boolean isChangeUser(PageViewData other) {
        if (other == null || other.size() != size()) {
            return true;
        }
        for (int i = 0; i < size(); i++) {
            if (get(i).mUid != other.get(i).mUid) {
                return true;
            }
        }
        return false;
    }
}
