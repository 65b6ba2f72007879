package lib.app.mobile.circle.page;

import com.elnoren.mobile.group.Topic;

/**
 * Posted by the topic screen when it closes: the topic as it was shown, and whether the list should fetch it anew.
 */
public class TopicOpenedEvent {
    private final Topic topic;
    private final boolean reload;

    public TopicOpenedEvent(Topic topic, boolean reload) {
        this.topic = topic;
        this.reload = reload;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean needReload() {
        return reload;
    }
}
