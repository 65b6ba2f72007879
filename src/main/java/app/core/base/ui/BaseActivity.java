package app.core.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import app.core.base.ui.statusbar.StatusBarHelper;

public class BaseActivity extends AppCompatActivity {
    private final Handler weakHandler = new Handler(Looper.getMainLooper());

    /** A handler on the main thread whose posts are dropped when the screen is destroyed. */
    public Handler getWeakHandler() {
        return weakHandler;
    }

    @Override
    protected void onDestroy() {
        weakHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** A hook for screens that colour the status bar themselves. */
    public void setStatusBarColor() {
    }

    @Override
    public void onBackPressed() {
        if (!StatusBarHelper.of(this).interceptBack()) {
            super.onBackPressed();
        }
    }
}
