package base.app.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity that other screens can send a message to (a request code and a bundle). The open
 * ones are kept in order, so a screen can reach the one below it.
 */
public class MessageActivity extends AppCompatActivity {
    private static final List<WeakReference<Activity>> STACK = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STACK.add(new WeakReference<>(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = STACK.size() - 1; i >= 0; i--) {
            if (STACK.get(i).get() == null || STACK.get(i).get() == this) {
                STACK.remove(i);
            }
        }
    }

    /** The open activity below this one, or null. */
    public Activity previousActivity() {
        Activity previous = null;
        for (WeakReference<Activity> ref : STACK) {
            if (ref.get() == this) {
                return previous;
            }
            if (ref.get() != null && !ref.get().isFinishing()) {
                previous = ref.get();
            }
        }
        return null;
    }

    public boolean sendMessage(int requestCode, Bundle data) {
        return onReceiveMessage(requestCode, data);
    }

    /** Returns whether the message was handled. */
    public boolean onReceiveMessage(int requestCode, Bundle data) {
        return false;
    }
}
