/* Stand-in for the Agora RTC SDK's constants (io.agora.rtc.Constants): the channel profiles and client role
   that the app sets. */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
}
