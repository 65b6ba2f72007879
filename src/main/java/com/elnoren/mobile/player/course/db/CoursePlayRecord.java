package com.elnoren.mobile.player.course.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Where a user last was in a course video and the furthest point played, kept on the device per
 * user and video.
 */
public class CoursePlayRecord {
    private static final String PREFS = "course_play_records";

    private int position;
    private int maxPosition;

    public int getPosition() {
        return position;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    /** The record of puid for the video, or null if the user never played it here. */
    public static CoursePlayRecord load(Context context, String puid, String objectId) {
        String json = prefs(context).getString(puid + "_" + objectId, null);
        return json == null ? null : new Gson().fromJson(json, CoursePlayRecord.class);
    }

    public static void save(Context context, String puid, String objectId, int position, int maxPosition) {
        CoursePlayRecord record = new CoursePlayRecord();
        record.position = position;
        record.maxPosition = maxPosition;
        prefs(context).edit().putString(puid + "_" + objectId, new Gson().toJson(record)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
