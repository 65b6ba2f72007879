package app.core.feature.stats;

import android.content.Context;

import app.core.common.log.Logger2;

/**
 * 直播推流日志上报: writes each push log (a JSON text) to the app log under the LiveLog tag.
 */
public class LiveLogReporter {
    private static final LiveLogReporter INSTANCE = new LiveLogReporter();

    public static LiveLogReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, String json) {
        Logger2.log("LiveLog", json);
    }
}
