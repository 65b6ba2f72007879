package app.core.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import app.core.base.ui.statusbar.StatusBarHelper;

public class BaseActivity extends AppCompatActivity {
    private final Handler weakHandler = new Handler(Looper.getMainLooper());

    /** A hook for screens that colour the status bar themselves. */
    public void setStatusBarColor() {
    }

    @Override
    public void onBackPressed() {
        if (!StatusBarHelper.of(this).interceptBack()) {
            super.onBackPressed();
        }
    }

    /** A handler of the main thread that runs nothing after the screen is destroyed. */
    public Handler getWeakHandler() {
        return weakHandler;
    }

    @Override
    protected void onDestroy() {
        weakHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
