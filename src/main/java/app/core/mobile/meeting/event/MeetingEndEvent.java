package app.core.mobile.meeting.event;

/**
 * Posted when the online class ends for this user (ended, removed, failed): its screen closes.
 */
public class MeetingEndEvent {
}
