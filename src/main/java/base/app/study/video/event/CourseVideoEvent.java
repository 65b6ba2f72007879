package base.app.study.video.event;

/**
 * Posted on the EventBus when the server took a course video's progress: the video's job JSON and
 * the server's answer.
 */
public class CourseVideoEvent {
    private String videoJson;
    private String rawData;

    public String getVideoJson() {
        return videoJson;
    }

    public void setVideoJson(String videoJson) {
        this.videoJson = videoJson;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
