/*
 * Holds an Application and builds a ViewModelProvider2 during construction from the singleton
 * DefaultFactory and the static DEFAULT_STORE. View models therefore come from one store keyed by
 * class name, and subclasses put their wiring in setup().
 */
package app.viewmodel;

import android.app.Application;

public abstract class ViewModelHost {

    public Application application;
    public ViewModelProvider2 viewModelProvider;

    public ViewModelHost(Application application) {
        this.application = application;
        // This runs inside the constructor, so an override executes before subclass field
        // initialisers.
        initProvider();
    }

    public abstract void setup();

    public Application getApplication() {
        return application;
    }

    public ViewModelProvider2 getViewModelProvider() {
        return  viewModelProvider;
    }

    public void initProvider() {
        ViewModelProvider2.DefaultFactory factory = ViewModelProvider2.DefaultFactory.getInstance(getApplication());
        viewModelProvider = new ViewModelProvider2(factory, ViewModelProvider2.DEFAULT_STORE);
    }
}
