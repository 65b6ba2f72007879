package app.core.group.event;

/**
 * Posted when a group's topic labels have changed: type 1 reloads the group, 3 also its tab titles.
 */
public class TopicTagsRefreshEvent {
    public final int type;

    public TopicTagsRefreshEvent(int type) {
        this.type = type;
    }
}
