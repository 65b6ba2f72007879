package app.core.base.ui;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import base.app.common.ui.MessageActivity;

import app.core.base.ui.statusbar.StatusBarHelper;
import e.g.t.d.MessageReceiver;

public class BaseActivity extends MessageActivity {
    /** A hook for screens that colour the status bar themselves. */
    public void setStatusBarColor() {
    }

    private final Handler handler = new Handler();
    private final List<MessageReceiver> messageReceivers = new ArrayList<>();

    /** Hands the messages this screen is sent (sendMessage) to the receiver as well. */
    public void addMessageReceiver(MessageReceiver receiver) {
        messageReceivers.add(receiver);
    }

    @Override
    public boolean onReceiveMessage(int requestCode, Bundle data) {
        for (MessageReceiver receiver : messageReceivers) {
            receiver.onReceive(this, requestCode, data);
        }
        return super.onReceiveMessage(requestCode, data) || !messageReceivers.isEmpty();
    }

    /** Called before a swipe back closes the screen; screens may stop it by doing their own back. */
    public void onSwipeToCloseBefore() {
    }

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
