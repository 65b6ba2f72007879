package app.core.base.ui;

import android.os.Handler;
import android.os.Looper;

import base.app.common.ui.MessageActivity;

import app.core.base.ui.statusbar.StatusBarHelper;

public class BaseActivity extends MessageActivity {
    private Handler weakHandler;

    /** A hook for screens that colour the status bar themselves. */
    public void setStatusBarColor() {
    }

    @Override
    public void onBackPressed() {
        if (!StatusBarHelper.of(this).interceptBack()) {
            super.onBackPressed();
        }
    }

    /** A main-thread handler of this screen, for posting view work from other threads. */
    public Handler getWeakHandler() {
        if (weakHandler == null) {
            weakHandler = new Handler(Looper.getMainLooper());
        }
        return weakHandler;
    }
}
