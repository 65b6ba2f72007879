package app.core.mobile.chat.ui.selection;

import org.greenrobot.eventbus.EventBus;

/**
 * The event bus of the chat rows (text selection and the like), apart from the app's default one.
 */
public class ChatEventBus {
    private static final EventBus BUS = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public static EventBus getInstance() {
        return BUS;
    }
}
