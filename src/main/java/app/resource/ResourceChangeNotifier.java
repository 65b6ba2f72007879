package app.resource;

import android.arch.lifecycle.MutableLiveData;

/**
 * Tells observers (on the main thread) that the stored recent records changed; the value is the time of the change.
 */
public class ResourceChangeNotifier extends MutableLiveData<Long> {
    private static final ResourceChangeNotifier INSTANCE = new ResourceChangeNotifier();

    public static ResourceChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyChanged() {
        setValue(System.currentTimeMillis());
    }
}
