package lib.app.select.choice;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups whose topics were chosen while picking, shared by the screens of one pick.
 */
public class SelectedGroupStore<T> {
    private static final SelectedGroupStore<Object> INSTANCE = new SelectedGroupStore<>();
    private final List<T> groups = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T> SelectedGroupStore<T> getInstance() {
        return (SelectedGroupStore<T>) INSTANCE;
    }

    public synchronized void add(T group) {
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }
}
