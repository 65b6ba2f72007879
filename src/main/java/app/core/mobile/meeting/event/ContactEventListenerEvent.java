package app.core.mobile.meeting.event;

/**
 * Posted when the host mutes or unmutes everyone.
 */
public class ContactEventListenerEvent {
}
