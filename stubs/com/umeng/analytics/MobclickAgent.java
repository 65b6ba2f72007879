/* Stand-in for the Umeng analytics SDK (com.umeng.analytics): pass-through, records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
