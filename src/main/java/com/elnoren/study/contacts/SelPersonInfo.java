/*
 * Carries the picked receivers between screens as a Parcelable. Groups travel as typed parcelables
 * through Group.CREATOR; persons, which are only Serializable, travel as one Gson JSON string.
 * writeToParcel and the Parcel constructor must keep the same order: the group list first, then
 * the persons string.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection of receivers handed between screens: the groups and the persons chosen.
 */
public class SelPersonInfo implements Parcelable {
    public ArrayList<Group> list_group = new ArrayList<>();
    public List<ContactPersonInfo> list_person = new ArrayList<>();

    public SelPersonInfo() {
    }

    protected SelPersonInfo(Parcel in) {
        list_group = in.createTypedArrayList(Group.CREATOR);
        // The TypeToken keeps the element type, so the JSON array comes back as ContactPersonInfo
        // objects rather than generic maps.
        list_person = new Gson().fromJson(in.readString(), new TypeToken<List<ContactPersonInfo>>() {}.getType());
    }

    public void addPersonList(List<ContactPersonInfo> persons) {
        // Appends without checking for persons already chosen, so duplicates stay in the list.
        list_person.addAll(persons);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list_group);
        dest.writeString(new Gson().toJson(list_person));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel in) {
            return new SelPersonInfo(in);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };
}
