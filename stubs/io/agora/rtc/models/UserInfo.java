/* Stand-in for the Agora RTC SDK's user info (io.agora.rtc.models.UserInfo): a channel user's uid and account. */
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;
}
