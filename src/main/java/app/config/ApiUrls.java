package app.config;

/**
 * Base URLs end with a slash so relative paths can be appended directly.
 */
public interface ApiUrls {

    String lcydBaseUrl = "https://scores.example/";

    String yzBaseUrl = "https://messages.example/";

    /** The app's download page, for release and for beta builds. */
    static String getDownloadUrl() {
        return "https://apps.example/app/download";
    }

    static String getBetaDownloadUrl() {
        return "https://apps.example/app/download?beta=1";
    }

    static String getServiceUrl() {
        return "https://passport.example/m/service";
    }

    String contactsBaseUrl = "https://contacts.service.example/apis/book/";

    static String getMultipleUnitsUrl() {
        return contactsBaseUrl + "getUnits";
    }

    static String getTeamDeptUrl(String puid, int page, int pageSize) {
        return getCustomDeptUrl(puid, "", page, pageSize);
    }

    static String getCustomDeptUrl(String puid, String mcode, int page, int pageSize) {
        return getUnitDeptUrl(puid, "custom", "-1", page, pageSize, mcode);
    }

    static String getUnitDeptUrl(String puid, String type, String fid, int page, int pageSize, String mcode) {
        return String.format("%sgetDepts?puid=%s&type=%s&fid=%s&cpage=%d&pageSize=%d&mcode=%s", contactsBaseUrl, puid, type, fid, page, pageSize, mcode);
    }

    static String getUnitPersonsUrl(String puid, String type, String deptid, String name, String mcode, String fid, String uid,
                                    String pageSize, String lastValue, String lastAuxValue) {
        return String.format("%sgetPersons?puid=%s&type=%s&mcode=%s&fid=%s&pageSize=%s&lastValue=%s&lastAuxValue=%s",
                contactsBaseUrl, puid, type, mcode, fid, pageSize, lastValue, lastAuxValue);
    }

    static String getPersonsDeptsUrl(String puid, String fid, int pageSize, long lastValue, String lastAuxValue) {
        return String.format("%sgetPersonsDepts?puid=%s&fid=%s&pageSize=%d&lastValue=%d&lastAuxValue=%s", contactsBaseUrl, puid, fid, pageSize, lastValue, lastAuxValue);
    }

    static String getIncrementalUpdateUrl(String puid, String fid, int pageSize, long lastTime, String lastAuxValue) {
        return String.format("%sgetChanges?puid=%s&fid=%s&pageSize=%d&lastValue=%d&lastAuxValue=%s", contactsBaseUrl, puid, fid, pageSize, lastTime, lastAuxValue);
    }

    String imBaseUrl = "https://im.example/";

    /** A group's invite code (made when it has none), with the card's title and faces as JSON; showGroupQR 1 asks for the code the group shows. */
    static String getInviteCodeUrl(String groupId, String title, java.util.List<String> faces, int showGroupQR) throws org.json.JSONException {
        org.json.JSONObject card = new org.json.JSONObject().put("title", title).put("faces", new org.json.JSONArray(faces));
        return android.net.Uri.parse(imBaseUrl + "apis/group/inviteCode").buildUpon().appendQueryParameter("groupId", groupId)
                .appendQueryParameter("card", card.toString())
                .appendQueryParameter("showGroupQR", String.valueOf(showGroupQR)).build().toString();
    }

    /** Closes a group's invite code; source tells who closes it. */
    static String getCloseInviteCodeUrl(String groupId, String inviteCode, int source) {
        return String.format("%sapis/group/closeInviteCode?groupId=%s&inviteCode=%s&source=%d", imBaseUrl, groupId, inviteCode, source);
    }

    /** The web page of a group's activity history; type 3 is a group chat. */
    static String getActionHistoryUrl(String groupId, int type) {
        return String.format("https://mobilelearn.example/page/active/history?groupId=%s&type=%d", groupId, type);
    }

    /** The web page that joins a class by its invite code. */
    static String getClassInviteUrl(String inviteCode) {
        return "https://mooc.example/joinclass?inviteCode=" + inviteCode;
    }
}
