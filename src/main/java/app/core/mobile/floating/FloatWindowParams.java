package app.core.mobile.floating;

import android.view.WindowManager;

/**
 * The layout of the app's floating window, kept so a floating view comes back where it was.
 */
public class FloatWindowParams {
    private static final FloatWindowParams INSTANCE = new FloatWindowParams();
    private WindowManager.LayoutParams layoutParams;

    public static FloatWindowParams getInstance() {
        return INSTANCE;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
