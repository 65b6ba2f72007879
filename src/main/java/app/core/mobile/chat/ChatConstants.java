package app.core.mobile.chat;

/**
 * Intent keys and values shared by the chat and note editors.
 */
public class ChatConstants {
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_DEFAULT = 0;
    /** The contacts pages: opened from the main screen ("from" argument), the department key, a list of everyone. */
    public static final int FROM_HOME = 1;
    public static final String KEY_DEPT_ID = "deptId";
    public static final int TARGET_ALL = 1;
    /** Where an editor was opened from (EXTRA_FROM): a group's settings. */
    public static final String EXTRA_FROM = "from";
    public static final int FROM_GROUP = 2;
    /** What a person's page does on its chat action: close, or send a course card first. */
    public static final int CODE_FINISH = 1;
    public static final int CODE_SEND_COURSE = 2;
    /** Where the image viewer was opened from: a chat, a group. */
    public static final int SOURCE_CHAT = 1;
    public static final int SOURCE_GROUP = 2;
    /** Where a chat was opened from (EXTRA_SOURCE): an online class. */
    public static final String EXTRA_SOURCE = "source";
    public static final int SOURCE_MEETING = 3;
    /** The chat list loads nothing until asked. */
    public static final int MODE_LAZY_LOAD = 1;

    public static final int FROM_COURSE_CLASS = 3;
    public static final int FROM_TOPIC_DRAFT = 4;
}
