package com.elnoren.study.contacts.ui;

/** The screen that adds a person to a department (not in this build); the contacts home reads its flag. */
public class BuildPersonActivity {
    /** True right after a person was added. */
    public static boolean isFromNewPerson;
}
