package app.core.base.ui;

import android.support.v7.app.AppCompatActivity;

import app.core.base.ui.statusbar.StatusBarHelper;

public class BaseActivity extends AppCompatActivity {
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
