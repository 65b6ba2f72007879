package app.core.base.ui;

import android.os.Handler;

import base.app.common.ui.MessageActivity;

import app.core.base.ui.statusbar.StatusBarHelper;

public class BaseActivity extends MessageActivity {
    /** A hook for screens that colour the status bar themselves. */
    public void setStatusBarColor() {
    }

    private final Handler handler = new Handler();

    /** A main-thread handler whose pending posts are dropped when the activity is destroyed. */
    public Handler getWeakHandler() {
        return handler;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!StatusBarHelper.of(this).interceptBack()) {
            super.onBackPressed();
        }
    }

}
