package lib.app.mobile.circle.event;

/**
 * Posted when a group's topics or settings have changed and its screens should load them anew.
 */
public class TopicRefreshEvent {
}
