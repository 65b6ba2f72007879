package lib.app.mobile.circle.event;

/**
 * Posted when a group's topics or settings have changed and its screens should load them anew. The action says
 * what: "all" reloads the lists (of the label tagId, or all labels), "topic_list" reloads them in another order,
 * "topic_and_folder" the topics and folders, "Topic_Draft" the draft box; any other action is a mission's aid.
 */
public class TopicRefreshEvent {
    private final String action;
    private final int order;
    private String tagId;

    public TopicRefreshEvent() {
        this("all", 0);
    }

    public TopicRefreshEvent(String action, int order) {
        this.action = action;
        this.order = order;
    }

    public String getAction() {
        return action;
    }

    public int getOrder() {
        return order;
    }

    public String getTagId() {
        return tagId;
    }
}
