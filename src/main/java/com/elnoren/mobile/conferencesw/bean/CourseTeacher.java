/*
 * Holds a course teacher's role code, nested TeacherPerson and person id, and copies them to and
 * from an Android Parcel. Reading and writing must keep the same field order: int, nested
 * parcelable, string.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseTeacher implements Parcelable {
    public int role;
    public TeacherPerson person;
    public String personid;

    public CourseTeacher(Parcel in) {
        role = in.readInt();
        // The TeacherPerson class loader lets the nested object be rebuilt, and a null person
        // written by writeToParcel comes back as null.
        person = in.readParcelable(TeacherPerson.class.getClassLoader());
        personid = in.readString();
    }

    public TeacherPerson getPerson() {
        return person;
    }

    public String getPersonid() {
        return personid;
    }

    public int getRole() {
        return role;
    }

    public void setPerson(TeacherPerson person) {
        this.person = person;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(role);
        dest.writeParcelable(person, flags);
        dest.writeString(personid);
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling, which is why it is kept
     * even though nothing here calls it.
     */
    @SuppressWarnings("unused") public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override public CourseTeacher createFromParcel(Parcel in) {
            return new CourseTeacher(in);
        }

        @Override public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };
}
