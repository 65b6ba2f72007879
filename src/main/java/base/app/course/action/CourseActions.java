package base.app.course.action;

/**
 * Broadcast actions about course study.
 */
public class CourseActions {
    public static final String VIDEO_PLAYER_OPENED = "com.elnoren.course.action.VIDEO_PLAYER_OPENED";
}
