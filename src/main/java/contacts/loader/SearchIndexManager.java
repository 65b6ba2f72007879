package contacts.loader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The contacts search index: for each unit, the department of each person. */
public class SearchIndexManager {
    private static SearchIndexManager instance;
    private final Map<String, Map<String, Integer>> index = new HashMap<>();

    public static synchronized SearchIndexManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchIndexManager();
        }
        return instance;
    }

    /** Sets the unit's persons and departments; replace drops what the unit held before. */
    public synchronized void updateIndex(String fid, Map<String, Integer> userDeptIds, boolean replace) {
        if (replace || !index.containsKey(fid)) {
            index.put(fid, new HashMap<>());
        }
        index.get(fid).putAll(userDeptIds);
    }
}
