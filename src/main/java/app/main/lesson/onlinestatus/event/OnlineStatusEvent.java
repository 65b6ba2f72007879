package app.main.lesson.onlinestatus.event;

/**
 * Posted when the online class's focused member (the screen being shared) changes.
 */
public class OnlineStatusEvent {
}
