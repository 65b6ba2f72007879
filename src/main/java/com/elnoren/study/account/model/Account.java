/*
 * Holds the user fields that Gson fills from the "user" object of the sign-in reply, and that
 * AccountManager saves back with Gson. Only pic, name, phone, sex and dept have setters; these are
 * the fields an updateAccount edit can change. Parceling uses the same Gson JSON: writeToParcel
 * writes the whole object as one string and CREATOR parses it back. So every field Gson sees
 * travels between screens with no hand-written field order.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * The signed-in user, as the sign-in server returns it.
 */
public class Account implements Parcelable {
    private String puid;
    private String uid;
    private String fid;
    private String name;
    private String pic;
    private String phone;
    private String email;
    private String nick;
    /** 1 male, 0 female, -1 not set. */
    private int sex = -1;
    /** The user's own description (说说). */
    private String dept;
    private String schoolname;
    private String studentcode;
    private int isCertify;
    private List<UnitConfigInfo> unitConfigInfos;

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getNick() {
        return nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getStudentcode() {
        return studentcode;
    }

    public int getIsCertify() {
        return isCertify;
    }

    public List<UnitConfigInfo> getUnitConfigInfos() {
        return unitConfigInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just this one string. createFromParcel must parse it with a Gson
        // configured the same way, or fields would not round-trip.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Account.class);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
