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

    /** Answers, after its redirects, {"result":1,"msg":play URL} for a stored object. */
    static String getObjectPlayUrl(String objectId) {
        return "https://files.example/video/play?objectid=" + objectId;
    }

    static String getTokenUrl() {
        return "https://pan.example/api/token/uservalid";
    }

    static String getVideoUrl(String puid, String resid, String objectId2, String token) {
        return String.format("https://pan.example/api/video/url?puid=%s&resid=%s&objectid=%s&_token=%s", puid, resid, objectId2, token);
    }

    /** A class's info ({"data":[class]}), with its course. */
    static String getClazzUrl(android.content.Context context, String classId) {
        return "https://mooc.example/api/clazz?id=" + classId;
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

    static String getUserRightsUrl() {
        return "https://passport.example/api/user/rights";
    }

    /** The groups server: a group's profile and settings, its members, dismissing and quitting. */
    String groupBaseUrl = "https://groups.example/apis/circle/";

    /** Sets one of a group's settings (path names it) to value; the group is known by circleId, or by bbsid alone. */
    static String groupSettingUrl(String path, String puid, String circleId, String bbsid, int value) {
        return groupBaseUrl + path + "?puid=" + puid + "&circleId=" + circleId + "&bbsid=" + bbsid + "&value=" + value;
    }

    static String groupInfoUrl(String circleId, String bbsid, String puid, int fields) {
        return groupBaseUrl + "getCircleInfo?circleId=" + circleId + "&bbsid=" + bbsid + "&puid=" + puid + "&fields=" + fields;
    }

    static String groupListUrl(String puid) {
        return groupBaseUrl + "getMyCircles?puid=" + puid;
    }

    static String dismissGroupUrl(String uid, String circleId) {
        return groupBaseUrl + "dismissCircle?uid=" + uid + "&circleId=" + circleId;
    }

    static String quitGroupUrl(String uid, String circleId, String bbsid) {
        return groupBaseUrl + "quitCircle?uid=" + uid + "&circleId=" + circleId + "&bbsid=" + bbsid;
    }

    /** Removes the members who are not of the owner's unit. */
    static String syncGroupMemberUrl(String puid, String circleId, String bbsid) {
        return groupBaseUrl + "syncMembers?puid=" + puid + "&circleId=" + circleId + "&bbsid=" + bbsid;
    }

    /** Brings the group's members into its group chat. */
    static String syncGroupChatUrl(String puid, String circleId, String chatId) {
        return groupBaseUrl + "syncChatMembers?puid=" + puid + "&circleId=" + circleId + "&chatId=" + chatId;
    }

    static String autoClearUrl(String puid, String circleId, String bbsid, int value) {
        return groupSettingUrl("setAutoClear", puid, circleId, bbsid, value);
    }

    static String memberShowRankUrl(String puid, String circleId, String bbsid, int value) {
        return groupSettingUrl("setMemberShowRank", puid, circleId, bbsid, value);
    }

    static String topicNeedCheckUrl(String puid, String circleId, String bbsid, int value) {
        return groupSettingUrl("setTopicNeedCheck", puid, circleId, bbsid, value);
    }

    static String signBanUrl(String puid, String circleId, String bbsid, int value, long startTime) {
        return groupSettingUrl("setSignBan", puid, circleId, bbsid, value) + "&startTime=" + startTime;
    }

    static String onlyMgrScoreUrl(String puid, String circleId, String bbsid, int value) {
        return groupSettingUrl("setOnlyMgrScore", puid, circleId, bbsid, value);
    }

    static String showChatRoomUrl(String puid, String circleId, String bbsid, int value) {
        return groupSettingUrl("setShowChatRoom", puid, circleId, bbsid, value);
    }

    static String showPicUrl(String puid, String circleId, String bbsid, int value) {
        return groupSettingUrl("setShowPic", puid, circleId, bbsid, value);
    }

    static String showManagerUrl(String puid, String circleId, String bbsid, int value) {
        return groupSettingUrl("setShowManager", puid, circleId, bbsid, value);
    }

    static String showActivityUrl(String circleId, String uid, int value) {
        return groupSettingUrl("setShowActivity", uid, circleId, "", value);
    }

    static String showQrcodeUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setShowQrcode", "", circleId, bbsid, value);
    }

    static String lockAddUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setLockAdd", "", circleId, bbsid, value);
    }

    static String showDelReasonUrl(String bbsid, int value) {
        return groupSettingUrl("setShowDelReason", "", "", bbsid, value);
    }

    static String memberVisibleUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setMemberVisible", "", circleId, bbsid, value);
    }

    static String showCompanyUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setShowCompany", "", circleId, bbsid, value);
    }

    static String showCircleCloudUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setShowCircleCloud", "", circleId, bbsid, value);
    }

    static String showCircleChatUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setShowCircleChat", "", circleId, bbsid, value);
    }

    static String onlyManagerReplyUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setOnlyManagerReply", "", circleId, bbsid, value);
    }

    static String checkUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setCheck", "", circleId, bbsid, value);
    }

    static String showInSquareUrl(String bbsid, String circleId, int value) {
        return groupSettingUrl("setShowInSquare", "", circleId, bbsid, value);
    }

    /** The passport's web page of the given number (4: real-name verification). */
    static String getUrl(int page) {
        return "https://passport.example/m/page/" + page;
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

    /** A group's topics (groups server): lists, paging, moderation, folders. */
    String topicBaseUrl = "https://groups.example/apis/topic/";

    /** The pinned topics of a group (bbsid), of the class classId when one is chosen. */
    static String getTopicListUrl(String bbsid, String puid, String folderUuid, int type, int page, int order, String classId, String isTag) {
        return topicBaseUrl + "getTopTopics?bbsid=" + bbsid + "&puid=" + puid + "&type=" + type + "&classId=" + classId;
    }

    /** The pinned topics of a group with the label tagUuid. */
    static String getTagTopicListUrl(String puid, String tagUuid, String bbsid, int type, int page, String classId) {
        return getTopicListUrl(bbsid, puid, "", type, page, 0, classId, "1") + "&tagId=" + tagUuid;
    }

    /** A page of a group's topics and folders after the cursor lastValue ("" the first), in the order given. */
    static String getTopicPageUrl(String bbsid, String puid, String folderUuid, int type, String lastValue, int pageSize, String isTag,
                                  String classId, String recycle, int order, int from) {
        return topicBaseUrl + "getTopics?bbsid=" + bbsid + "&puid=" + puid + "&type=" + type + "&lastValue=" + (lastValue == null ? "" : lastValue)
                + "&pageSize=" + pageSize + "&order=" + order + "&classId=" + classId;
    }

    /** A page of a group's topics with the label tagUuid. */
    static String getTagTopicPageUrl(String puid, String tagUuid, String bbsid, int type, int order, String lastValue, int pageSize,
                                     String folderUuid, String classId) {
        return getTopicPageUrl(bbsid, puid, folderUuid, type, lastValue, pageSize, "1", classId, "0", order, 0) + "&tagId=" + tagUuid;
    }

    /** Deletes a folder; type 1 also when it still holds topics. */
    static String getDeleteFolderUrl(String circleId, String bbsid, String folderId, String folderUuid, int type) {
        return topicBaseUrl + "deleteFolder?circleId=" + circleId + "&bbsid=" + bbsid + "&folderId=" + folderId + "&type=" + type;
    }

    /** One topic with up to maxReplies of its replies. */
    static String getTopicDetailUrl(String puid, String topicId, int maxReplies) {
        return topicBaseUrl + "getTopic?puid=" + puid + "&topicId=" + topicId + "&maxReplies=" + maxReplies;
    }

    static String deleteTopicUrl(String puid, String bbsid, String uuid, String reason) {
        return topicBaseUrl + "deleteTopic?puid=" + puid + "&bbsid=" + bbsid + "&uuid=" + uuid + "&reason=" + android.net.Uri.encode(reason);
    }

    static String topTopicUrl(String puid, String uuid, int top) {
        return topicBaseUrl + "setTop?puid=" + puid + "&uuid=" + uuid + "&top=" + top;
    }

    static String choiceTopicUrl(String puid, String uuid, int choice) {
        return topicBaseUrl + "setChoice?puid=" + puid + "&uuid=" + uuid + "&choice=" + choice;
    }

    static String praiseTopicUrl(String puid, String uuid, int praise) {
        return topicBaseUrl + "praise?puid=" + puid + "&uuid=" + uuid + "&praise=" + praise;
    }

    /** Posts a topic: form fields puid, bbsid, title, content, attachment (JSON). */
    static String addTopicUrl() {
        return topicBaseUrl + "addTopic";
    }

    /** Joins a group, or applies with message when the group checks its members. */
    static String joinGroupUrl(String puid, String circleId, String message) {
        return groupBaseUrl + "joinCircle?puid=" + puid + "&circleId=" + circleId + "&message=" + android.net.Uri.encode(message);
    }

    /** The group's chat: {data: {groupChatId, groupname, chatLogo}}. */
    static String getGroupChatInfoUrl(String puid, String circleId) {
        return groupBaseUrl + "getCircleChat?puid=" + puid + "&circleId=" + circleId;
    }

    /** The resources of a group's folder (-1 the root). */
    static String getGroupResourceUrl(int type, String circleId, long folderId, int page) {
        return groupBaseUrl + "getResources?type=" + type + "&circleId=" + circleId + "&folderId=" + folderId + "&page=" + page;
    }

    /** Uploads a group's cover images (multipart field introduce_imgs). */
    static String getUploadCoverUrl() {
        return groupBaseUrl + "uploadCover";
    }

    /** A call of the groups server's circle API by its path; the screens hand the parameters as a query map. */
    static String groupApiUrl(String path) {
        return groupBaseUrl + path;
    }

    /** A call of the groups server's topic API by its path. */
    static String topicApiUrl(String path) {
        return topicBaseUrl + path;
    }

    /** Adds the person friendPuid to the user's friends, with the message the user gives. */
    static String addFriendUrl() {
        return contactsBaseUrl + "addFriend";
    }
}
