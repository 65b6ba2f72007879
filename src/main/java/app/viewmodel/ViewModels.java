/*
 * Reads DEFAULT_STORE by class name without creating anything, so an unstored class yields null.
 */
package app.viewmodel;

public class ViewModels {

    public static <T extends BaseViewModel> T get(Class<T> modelClass) {
        return (T) ViewModelProvider2.DEFAULT_STORE.get(modelClass.getName());
    }
}
