/*
 * Contract for objects that bind a view and expose its window insets as live data, backed by a
 * single map that all sources share.
 */
package app.util.insets;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.HashMap;

public interface WindowInsetsSource {

    /**
     * InsetsBinder fills this map and InsetsListener reads it, with one live data per source.
     */
    static final HashMap<WindowInsetsSource, MediatorLiveData<InsetsHolder>> insetsByHost = new HashMap<>();

    void bindView(@NonNull View view);

    @Nullable
    LiveData<InsetsHolder> getInsetsData();

    public static class InsetsHolder {
        public final Rect rect = new Rect();
    }

}
