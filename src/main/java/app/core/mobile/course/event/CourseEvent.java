package app.core.mobile.course.event;

/**
 * Posted when the user's courses change.
 */
public class CourseEvent {
}
