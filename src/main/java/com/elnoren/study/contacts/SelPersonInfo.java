package com.elnoren.study.contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Persons chosen to be shared or sent as contact cards.
 */
public class SelPersonInfo implements Serializable {
    public List<ContactPersonInfo> list_person = new ArrayList<>();

    public void addPersonList(List<ContactPersonInfo> persons) {
        list_person.addAll(persons);
    }
}
