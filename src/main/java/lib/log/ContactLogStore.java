/*
 * Appends lines to per-tag log files in the app's internal files directory. Both public methods go
 * through one append step.
 */
package lib.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends the contacts sync log to files/log/<tag>.log (messages) and <tag>_json.log (replies). */
public class ContactLogStore {

    public static void save(Context context, String message, String tag) {
        append(context, tag + ".log", message);
    }

    public static void saveJson(Context context, String json, String tag) {
        append(context, tag + "_json.log", json);
    }

    /**
     * Synchronized on the class, so concurrent saves in this process never interleave inside a
     * file. FileWriter's true flag appends to the file rather than truncating it. An IOException
     * is only printed, and the caller is not told.
     */
    private static synchronized void append(Context context, String name, String text) {
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, name), true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
