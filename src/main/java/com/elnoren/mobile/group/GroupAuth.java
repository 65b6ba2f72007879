/*
 * Holds one int per permission or per group switch, and each getter returns the stored int as is
 * rather than a boolean, so callers test the value themselves. Apart from showReplyByClass, no
 * field has a setter, so the values arrive only when the enclosing UserAuth is read from JSON. One
 * such case is Gson rebuilding a Topic from its parcel, since Topic holds a UserAuth and UserAuth
 * holds this object. Reflection fills the private fields by name, so renaming a field changes the
 * key it is read from and written to.
 */
package com.elnoren.mobile.group;

/**
 * What the signed-in user may change in a group (1 = the setting is offered), as the server sends it with the
 * group; showManager and showDelReason are the group's own switches that come along. All 0 by default.
 */
public class GroupAuth {
    /**
     * Every field below is a plain int, so a value other than 0 or 1 from the server is kept and
     * returned unchanged; nothing here checks the range.
     */
    private int dismiss;
    private int groupChat;
    /**
     * These three fields keep their "is" prefix in the getter name, for example
     * getIsShowCircleChatButton, and their getters return int, so they are read like the other
     * flags.
     */
    private int isShowCircleChatButton;
    private int isShowCircleCloudButton;
    private int isShowCompanyButton;
    private int memberShowRankSet;
    private int modifyExpose;
    private int modifyName;
    private int modifyShowPic;
    private int modifyVisibleState;
    private int onlyMgrScoreSet;
    private int showActivityManage;
    private int showActivitySet;
    private int showAutoClearStatus;
    private int showBarcode;
    private int showChatRoomSet;
    private int showDelReason;
    private int showGroupSquareSet;
    private int showLockAddSet;
    private int showManager;
    private int showManagerIdentitySet;
    private int showNeedDelReasonSet;
    private int showOnlyManagerReplySet;
    private int showSignbanSet;
    private int showSpeechSet;
    private int showTopicCheck;
    private int showTopicNeedCheck;
    private int showTransferSet;
    private int showReplyByClass;
    private int addMem;
    private int addDataFolder;
    private int addData;
    private int delTopicFolder;
    private int modifyTopicFolder;
    private int addTopicFolder;
    private int showForward;
    private int batchOperation;
    private int showRank2;

    /**
     * Each getter only returns its field; callers must compare the result against the value they
     * expect, for example 1.
     */
    public int getDismiss() {
        return dismiss;
    }

    public int getGroupChat() {
        return groupChat;
    }

    public int getIsShowCircleChatButton() {
        return isShowCircleChatButton;
    }

    public int getIsShowCircleCloudButton() {
        return isShowCircleCloudButton;
    }

    public int getIsShowCompanyButton() {
        return isShowCompanyButton;
    }

    public int getMemberShowRankSet() {
        return memberShowRankSet;
    }

    public int getModifyExpose() {
        return modifyExpose;
    }

    public int getModifyName() {
        return modifyName;
    }

    public int getModifyShowPic() {
        return modifyShowPic;
    }

    public int getModifyVisibleState() {
        return modifyVisibleState;
    }

    public int getOnlyMgrScoreSet() {
        return onlyMgrScoreSet;
    }

    public int getShowActivityManage() {
        return showActivityManage;
    }

    public int getShowActivitySet() {
        return showActivitySet;
    }

    public int getShowAutoClearStatus() {
        return showAutoClearStatus;
    }

    public int getShowBarcode() {
        return showBarcode;
    }

    public int getShowChatRoomSet() {
        return showChatRoomSet;
    }

    public int getShowDelReason() {
        return showDelReason;
    }

    public int getShowGroupSquareSet() {
        return showGroupSquareSet;
    }

    public int getShowLockAddSet() {
        return showLockAddSet;
    }

    public int getShowManager() {
        return showManager;
    }

    public int getShowManagerIdentitySet() {
        return showManagerIdentitySet;
    }

    public int getShowNeedDelReasonSet() {
        return showNeedDelReasonSet;
    }

    public int getShowOnlyManagerReplySet() {
        return showOnlyManagerReplySet;
    }

    public int getShowSignbanSet() {
        return showSignbanSet;
    }

    public int getShowSpeechSet() {
        return showSpeechSet;
    }

    public int getShowTopicCheck() {
        return showTopicCheck;
    }

    public int getShowTopicNeedCheck() {
        return showTopicNeedCheck;
    }

    public int getShowTransferSet() {
        return showTransferSet;
    }

    public int getShowReplyByClass() {
        return showReplyByClass;
    }

    /**
     * This is the only setter in the class, so showReplyByClass is the one flag that code can
     * change on an existing object. The change stays on this instance and is not sent anywhere by
     * this class.
     */
    public void setShowReplyByClass(int showReplyByClass) {
        this.showReplyByClass = showReplyByClass;
    }

    public int getAddMem() {
        return addMem;
    }

    public int getAddDataFolder() {
        return addDataFolder;
    }

    public int getAddData() {
        return addData;
    }

    public int getDelTopicFolder() {
        return delTopicFolder;
    }

    public int getModifyTopicFolder() {
        return modifyTopicFolder;
    }

    public int getAddTopicFolder() {
        return addTopicFolder;
    }

    public int getShowForward() {
        return showForward;
    }

    public int getBatchOperation() {
        return batchOperation;
    }

    public int getShowRank2() {
        return showRank2;
    }
}
