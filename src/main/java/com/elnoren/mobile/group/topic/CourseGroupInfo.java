/*
 * Carries a course group's course, the user's role, its class list and a starting position between
 * screens. It is parcelled by turning the whole object into one JSON string with the shared Gson
 * and rebuilt by parsing that string, so the fields and their names decide what survives the trip.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.fanya.common.model.Course;
import lib.json.GsonProvider;

/**
 * The course behind a course group: the user's role (0 student), the course, its classes as JSON and the
 * class to start with (-1 the default).
 */
public class CourseGroupInfo implements Parcelable {
    private int role;
    private Course simpleCourseInfo;
    private String classInfos;
    private int position;
    private String courseId;

    public int getRole() {
        return role;
    }

    public Course getSimpleCourseInfo() {
        return simpleCourseInfo;
    }

    public String getClassInfos() {
        return classInfos;
    }

    public int getPosition() {
        return position;
    }

    public String getCourseId() {
        return courseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single string is written, so createFromParcel must read exactly one string back; flags
        // plays no part.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<CourseGroupInfo> CREATOR = new Creator<CourseGroupInfo>() {
        @Override
        public CourseGroupInfo createFromParcel(Parcel in) {
            // Fields missing from the JSON keep their defaults, 0 for the ints and null for the
            // rest.
            return GsonProvider.getGson().fromJson(in.readString(), CourseGroupInfo.class);
        }

        @Override
        public CourseGroupInfo[] newArray(int size) {
            return new CourseGroupInfo[size];
        }
    };
}
