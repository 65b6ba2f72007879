/*
 * Looks up a view by id under parent and casts it, unchecked, to the type the caller expects.
 */
package app.core.ui.widget;

import android.view.View;

/**
 * View lookups.
 */
public class ViewHelper {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
