package app.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

public class ViewModelProvider2 {

    public static final ViewModelStore DEFAULT_STORE = new ViewModelStore();

    public final Factory factory;
    public final ViewModelStore store;

    /**
     * Construct a provider
     *
     * @param factory used to instantiate new {@link BaseViewModel}
     * @param store   {@link ViewModelStore} where ViewModels will be stored.
     */
    public ViewModelProvider2(@NonNull Factory factory, @NonNull ViewModelStore store) {
        this.factory = factory;
        this.store = store;
    }

    /**
     * Returns an existing ViewModel or creates a new one in the scope.
     *
     * @param modelClass The class of the ViewModel to create an instance of it if it is not
     *                   present.
     * @param <T>        The type parameter for the ViewModel.
     * @return A ViewModel that is an instance of the given type {@code T}.
     */
    public <T extends BaseViewModel> T get(Class<T> modelClass) {
        // ViewModels are keyed by class name, so there is one instance per class for each store.
        BaseViewModel viewModel = store.get(modelClass.getName());
        // A missing entry, or one of a different class under the same name, is replaced with a new
        // instance.
        if (modelClass.isInstance(viewModel)) {
            //noinspection unchecked
            return (T) viewModel;
        }
        viewModel = factory.create(modelClass);
        store.put(modelClass.getName(), viewModel);
        //noinspection unchecked
        return (T) viewModel;
    }

    /**
     * Implementations of {@code Factory} interface are responsible to instantiate ViewModels.
     */
    public interface Factory {

        /**
         * Creates a new instance of the given {@code Class}.
         * <p>
         *
         * @param modelClass a {@code Class} whose instance is requested
         * @param <T>        The type parameter for the ViewModel.
         * @return a newly created ViewModel
         */
        @NonNull
        <T extends BaseViewModel> T create(@NonNull Class<T> modelClass);
    }

    public static class DefaultFactory implements Factory {

        public static DefaultFactory instance;
        public Application application;

        public DefaultFactory(Application application) {
            this.application = application;
        }

        /**
         * Only the first Application passed is kept; later arguments are ignored.
         */
        public static DefaultFactory getInstance(Application application) {
            if (instance == null) {
                instance = new DefaultFactory(application);
            }
            return instance;
        }

        @Override
        @NonNull
        public <T extends BaseViewModel> T create(@NonNull Class<T> modelClass) {
            try {
                return modelClass.getConstructor(Application.class).newInstance(application);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
}
