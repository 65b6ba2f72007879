package com.elnoren.study.contacts.ui;

/** The screen that creates a department (not in this build); the contacts home reads its flag. */
public class BuildNewDeptActivity {
    /** True right after a department was created. */
    public static boolean isFromNewDept;
}
