package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * A message dialog whose button closes it by itself when its count-down ends.
 */
public class CustomerCountDownDialog extends CustomerDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;
    private int interval = 1;

    public CustomerCountDownDialog(Context context) {
        super(context);
    }

    /** The button, and the count-down: seconds in all, ticking every interval seconds. */
    public CustomerCountDownDialog setCountDownButton(int textId, DialogInterface.OnClickListener listener, int seconds, int interval) {
        setPositiveButton(textId, listener);
        this.seconds = seconds;
        this.interval = Math.max(1, interval);
        return this;
    }

    @Override
    public void show() {
        super.show();
        tick();
    }

    private void tick() {
        if (!isShowing()) {
            return;
        }
        if (seconds <= 0) {
            dismiss();
            return;
        }
        seconds -= interval;
        handler.postDelayed(this::tick, interval * 1000L);
    }
}
