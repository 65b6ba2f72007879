package app.core.mobile.conference;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;

/**
 * Brings the running online class back to the front (from its floating window or notification).
 */
public class MeetingPageOpener {
    public static void open(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
        intent.putExtra("fromPop", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
