package app.core.mobile.meeting.event;

/**
 * Posted when the group discussion ends and the class is back together.
 */
public class LeaveGroupEvent {
}
