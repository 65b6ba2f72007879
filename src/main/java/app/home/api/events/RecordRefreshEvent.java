package app.home.api.events;

/**
 * Asks the record lists to reload when refresh is set (EventBus).
 */
public class RecordRefreshEvent {
    public final boolean refresh;

    public RecordRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
