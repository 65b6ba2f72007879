/*
 * Registers a live data for each host in the shared map and attaches the listener that feeds it.
 * getLiveData returns null for hosts that were never bound.
 */
package app.util.insets;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.Nullable;
import android.view.View;

public final class InsetsBinder {

    public static void bindInsets(WindowInsetsSource host, View view) {
        // Only the first bind for a host takes effect, and later calls change nothing, even when
        // they pass another view.
        if (WindowInsetsSource.insetsByHost.containsKey(host)) {
            return;
        }
        WindowInsetsSource.insetsByHost.put(host, new MediatorLiveData<WindowInsetsSource.InsetsHolder>());
        view.setOnApplyWindowInsetsListener(new InsetsListener(host));
    }

    @Nullable
    public static LiveData getLiveData(WindowInsetsSource host) {
        return WindowInsetsSource.insetsByHost.get(host);
    }

}
