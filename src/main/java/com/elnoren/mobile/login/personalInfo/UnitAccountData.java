package com.elnoren.mobile.login.personalInfo;

import java.util.List;

/**
 * The units of the signed-in account (the passport's unit list).
 */
public class UnitAccountData {
    private List<UnitItem> fids;

    public List<UnitItem> getFids() {
        return fids;
    }
}
