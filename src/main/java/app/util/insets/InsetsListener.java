/*
 * Copies a view's system window insets into a new holder and posts it to the host's live data in
 * the shared map.
 */
package app.util.insets;

import android.arch.lifecycle.MediatorLiveData;
import android.view.View;
import android.view.WindowInsets;

public class InsetsListener implements View.OnApplyWindowInsetsListener {

    public final WindowInsetsSource host;

    public InsetsListener(WindowInsetsSource host) {
        this.host = host;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        WindowInsetsSource.InsetsHolder insets = new WindowInsetsSource.InsetsHolder();
        insets.rect.left = windowInsets.getSystemWindowInsetLeft();
        insets.rect.top = windowInsets.getSystemWindowInsetTop();
        insets.rect.right = windowInsets.getSystemWindowInsetRight();
        insets.rect.bottom = windowInsets.getSystemWindowInsetBottom();
        MediatorLiveData<WindowInsetsSource.InsetsHolder> liveData = WindowInsetsSource.insetsByHost.get(host);
        // Hosts that were never bound have no entry, so their insets are dropped.
        if (liveData != null) {
            // postValue delivers on the main thread, and if several values arrive before that
            // happens, only the latest one is delivered.
            liveData.postValue(insets);
        }
        return windowInsets;
    }

}
