/* Stand-in for the Agora RTM SDK's send options (io.agora.rtm.SendMessageOptions). */
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
