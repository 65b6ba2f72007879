/*
 * Holds one process-wide, in-memory map from class id to Clazz, created lazily. Nothing is written
 * to disk, so the map starts empty in every new process.
 */
package app.core.mobile.course.store;

import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;

import java.util.HashMap;
import java.util.Map;

/**
 * The classes the user's courses were last seen with, by class id.
 */
public class ClassInfoStore {
    private static ClassInfoStore instance;
    private final Map<String, Clazz> classes = new HashMap<>();

    public static synchronized ClassInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new ClassInfoStore();
        }
        return instance;
    }

    public synchronized void save(Clazz clazz) {
        // A class saved again under the same id replaces the earlier entry. get returns null for
        // any id that was never saved.
        classes.put(clazz.id, clazz);
    }

    public synchronized Clazz get(String classId) {
        return classes.get(classId);
    }
}
