package app.core.cloud;

import java.util.Arrays;
import java.util.List;

/**
 * The file extensions a group upload takes from the cloud disk (videos).
 */
public class CloudFileTypes {
    public static List<String> getSupportExtensions() {
        return Arrays.asList("mp4", "mov", "avi", "flv", "wmv", "mkv", "3gp", "m4v");
    }
}
