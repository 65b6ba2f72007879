package com.elnoren.mobile.player.course.model;

/**
 * What the opener of the course player leaves in TopicCache under "CoursePlayer": the video's job
 * JSON, its title and who opens it ("student" for a student studying the course).
 */
public class CoursePlayerData {
    private final String videoJson;
    private final String videoTitle;
    private final String comeFrom;

    public CoursePlayerData(String videoJson, String videoTitle, String comeFrom) {
        this.videoJson = videoJson;
        this.videoTitle = videoTitle;
        this.comeFrom = comeFrom;
    }

    public String getVideoJson() {
        return videoJson;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getComeFrom() {
        return comeFrom;
    }
}
