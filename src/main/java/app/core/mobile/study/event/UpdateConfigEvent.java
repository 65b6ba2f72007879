package app.core.mobile.study.event;

/**
 * Posted when the app's config has been loaded from the server.
 */
public class UpdateConfigEvent {
}
