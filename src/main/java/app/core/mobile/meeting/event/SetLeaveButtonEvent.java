package app.core.mobile.meeting.event;

/**
 * Posted when the host changes whether members may leave.
 */
public class SetLeaveButtonEvent {
}
