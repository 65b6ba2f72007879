/* Stand-in for the Kingsoft Cloud live streamer's statistics log (com.ksyun.media.streamer.logstats.StatsLogReport):
   only its log listener type. */
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {
    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLog);
    }
}
