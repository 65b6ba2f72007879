package app.core.mobile.notice.window;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds the floating notice window of the app (show is the counterpart that gives dismiss a window to take off).
 */
public class FloatingWindowManager {
    private static FloatingWindowManager instance;

    private final WindowManager windowManager;
    private View floatingView;

    private FloatingWindowManager(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized FloatingWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingWindowManager(context);
        }
        return instance;
    }

    /** Puts the view on the screen as the floating window, in place of the one shown. */
    public void show(View view, WindowManager.LayoutParams params) {
        dismiss();
        windowManager.addView(view, params);
        floatingView = view;
    }

    public void dismiss() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }
}
