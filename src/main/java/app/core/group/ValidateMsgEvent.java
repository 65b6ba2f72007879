package app.core.group;

/**
 * Posted when a group invitation (validate message id) has been answered: status 1 joined.
 */
public class ValidateMsgEvent {
    public final String msgId;
    public final int status;

    public ValidateMsgEvent(String msgId, int status) {
        this.msgId = msgId;
        this.status = status;
    }
}
