/*
 * Holds a course video as Gson reads it from the job JSON, so the private field names must match
 * that JSON's keys. Fields without setters come only from that JSON. The lines, tests, report
 * interval and note page are filled in afterwards by CourseViewModel's server loads. The title can
 * be overridden when the player is opened with a title of its own.
 */
package com.elnoren.mobile.player.course.model;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;

import java.util.List;

/**
 * A course video: the job fields of the JSON the player is opened with, and what the server adds
 * (its lines, tests, report interval and note page).
 */
public class CourseVideo {
    private String objectid;
    private String title;
    private String clazzId;
    private String courseid;
    private String jobid;
    private boolean fastforward;
    private boolean speed;
    private String faceRecConfig;
    private String captureConfig;
    private String chapterVideoTranslate;
    /**
     * Stays null until the video info arrives; LineAndClarityView then shows no lines.
     */
    private List<VideoLineBean> videoLines;
    /**
     * Stays null until loaded; CourseViewModel.getTestItems turns null into an empty list.
     */
    private List<TestItem> tests;
    /**
     * In seconds, and 0 until the course config loads; CourseViewModel.getReportInterval then
     * falls back to 60 seconds, giving 60000 ms.
     */
    private int reportInterval;
    private String noteUrl;

    public String getObjectid() {
        return objectid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * CourseViewModel.parseVideo calls this only with a non-null title, replacing the title from
     * the JSON.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getJobid() {
        return jobid;
    }

    public boolean isFastforward() {
        return fastforward;
    }

    public boolean isSpeed() {
        return speed;
    }

    public String getFaceRecConfig() {
        return faceRecConfig;
    }

    public String getCaptureConfig() {
        return captureConfig;
    }

    public String getChapterVideoTranslate() {
        return chapterVideoTranslate;
    }

    public List<VideoLineBean> getVideoLines() {
        return videoLines;
    }

    public void setVideoLines(List<VideoLineBean> videoLines) {
        this.videoLines = videoLines;
    }

    public List<TestItem> getTests() {
        return tests;
    }

    public void setTests(List<TestItem> tests) {
        this.tests = tests;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }
}
