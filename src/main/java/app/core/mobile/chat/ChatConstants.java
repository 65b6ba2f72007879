package app.core.mobile.chat;

/**
 * Intent keys and values shared by the chat and note editors.
 */
public class ChatConstants {
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_DEFAULT = 0;
}
