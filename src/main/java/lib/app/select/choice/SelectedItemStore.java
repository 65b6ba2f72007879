package lib.app.select.choice;

import java.util.ArrayList;
import java.util.List;

/**
 * The items chosen so far while picking (topics and folders), shared by the screens of one pick.
 */
public class SelectedItemStore<T> {
    private static final SelectedItemStore<Object> INSTANCE = new SelectedItemStore<>();
    private final List<T> items = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T> SelectedItemStore<T> getInstance() {
        return (SelectedItemStore<T>) INSTANCE;
    }

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized void remove(T item) {
        items.remove(item);
    }
}
