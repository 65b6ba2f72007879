package e.g.t.d;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the messages (an id and a bundle) sent to a screen, e.g. by its web pages.
 */
public abstract class MessageReceiver {
    public abstract void onReceive(Activity activity, int infoId, Bundle bundle);
}
