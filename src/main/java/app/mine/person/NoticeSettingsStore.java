package app.mine.person;

import android.content.Context;

import common.util.PreferenceUtils;

/**
 * The message notification flags, kept per account under a key prefix plus the uid.
 * newMsgFlag 0: new-message pushes on; noticeDetailFlag 1: notice details shown; noticeDialogFlag 0: notice popups on.
 */
public class NoticeSettingsStore {
    public static final String PREFS = "notice_settings";
    public static final String newMsgKeyPrefix = "new_msg_";
    public static final String noticeDetailKeyPrefix = "notice_detail_";
    public static final String noticeDialogKeyPrefix = "notice_dialog_";

    public static int newMsgFlag;
    public static int noticeDetailFlag;
    public static int noticeDialogFlag;

    public static void saveSetting(Context context, String key, int value) {
        PreferenceUtils.putInt(context, PREFS, key, value);
    }
}
