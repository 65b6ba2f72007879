package app.core.common;

/**
 * Where content comes from, as screens pass it along.
 */
public class SourceConstants {
    public static final String KEY_FROM = "from";
    public static final int FROM_GROUP = 2;
    public static final int SOURCE_VIDEO = 2;
}
