package app.core.mobile.exam.upload;

import com.elnoren.mobile.webapp.bean.CollectData;

import java.util.List;

/**
 * The key of an upload task: the local paths of its items, in order, so that two tasks over the same files share it.
 */
public class TaskKeyBuilder {
    public static String build(List<CollectData> items) {
        StringBuilder key = new StringBuilder();
        for (CollectData item : items) {
            if (key.length() > 0) {
                key.append('|');
            }
            key.append(item == null ? "" : item.getLocalPath());
        }
        return key.toString();
    }
}
