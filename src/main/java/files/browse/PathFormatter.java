/*
 * Turns a file into a display path that starts below its topmost readable ancestor.
 */
package files.browse;

import java.io.File;

public class PathFormatter {
    public static String format(File file) {
        StringBuilder path = new StringBuilder();
        do {
            // A name is added only when its parent is readable, and if no name qualifies the
            // result is "/".
            if (file.getParentFile() != null
                    && file.getParentFile().canRead()) {
                path.insert(0, file.getName()).insert(0, "/");
            } else if (path.length() == 0) {
                path.insert(0, "/");
            }
            file = file.getParentFile();
        } while (file != null && file.canRead());
        return path.toString();
    }
}
