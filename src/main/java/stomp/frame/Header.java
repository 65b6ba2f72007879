/*
 * Holds one name/value frame header, unchanged after construction, plus constants for common
 * header names such as destination, which builds SEND frames. Frame.findHeader compares names
 * exactly and case-sensitively, so lookups must use these exact spellings.
 */
package stomp.frame;

public class Header {

    public static final String VERSION = "version";
    public static final String ID = "id";
    public static final String HEART_BEAT = "heart-beat";
    public static final String DESTINATION = "destination";
    public static final String CONTENT_TYPE = "content-type";
    public static final String SUBSCRIPTION = "subscription";
    public static final String MESSAGE_ID = "message-id";
    public static final String CONTENT_LENGTH = "content-length";
    public static final String ACK = "ack";

    private String name;
    private String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
