/*
 * Maps string keys to BaseViewModel instances in a plain HashMap, and put replaces any entry
 * already stored under the same key.
 */
package app.viewmodel;

import java.util.HashMap;

public class ViewModelStore {
    public final HashMap<String, BaseViewModel> map = new HashMap<>();

    public final void put(String key, BaseViewModel viewModel) {
        map.put(key, viewModel);
    }

    public final BaseViewModel get(String key) {
        return map.get(key);
    }
}
