package app.core.feature.chat.event;

/**
 * A video's cover image was saved on the device.
 */
public class ThumbnailSavedEvent {
}
