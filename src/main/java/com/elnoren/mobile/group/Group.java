/*
 * Holds a group's fields as the server sends them, with int flags in place of booleans. Folders
 * nest their children in list, and each child can point back through parent. writeToParcel turns
 * the whole object into one JSON string with the shared Gson, and CREATOR parses that string back
 * into a Group. So every field Gson handles, including the nested child list, crosses the Parcel,
 * while the transient parent link does not.
 */
package com.elnoren.mobile.group;

import java.util.ArrayList;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lib.json.GsonProvider;

/**
 * A group (or a folder of groups when isFolder is set), known by its bbsid; parent and list link the folder tree.
 * The rest is the group's profile and settings as the server sends them (1 = on), with what the signed-in user
 * may change (groupAuth). Parcelled as its JSON.
 */
public class Group implements Parcelable {
    /**
     * id and bbsid are separate fields, each with its own getter and setter.
     */
    private String id;
    private String bbsid;
    private String name;
    private int isFolder;
    /**
     * Gson skips transient fields by default. This keeps a child's link to its parent out of the
     * JSON, so the parent to children to parent cycle cannot make serialization recurse without
     * end. After a parcel round trip parent is null, and children rebuilt from list have no parent
     * link either.
     */
    private transient Group parent;
    /**
     * Serialized recursively into the same JSON string, so a deep folder tree produces one long
     * string in the Parcel.
     */
    private List<Group> list;
    private GroupAuth groupAuth;
    private GroupImage logo_img;
    private String qrcode_img;
    private String inviteCode;
    private String groupChatId;
    private int status_join;
    /**
     * The member count kept by the object. setMem_count changes only this local copy.
     */
    private int mem_count;
    private int attention;
    private int extendType;
    private int isShow;
    private int isCheck;
    private int showQrcode;
    private int memberVisible;
    private int lockAdd;
    private int sign_ban;
    /**
     * Kept as a long, next to sign_ban, and read and set only through getters and setters.
     */
    private long sign_ban_startTime;
    private int autoClearStatus;
    private int memberShowRank;
    private int topicNeedCheck;
    private int topicNeedCheckCount;
    private int onlyMgrScore;
    private int showChatRoom;
    private int showActivity;
    private int showPic;
    private int onlyManagerReply;
    private int isShowCompanyValue;
    private int isShowCircleCloud;
    private int isShowCircleChat;
    private int deptId;
    private List<TopicTagsInfo> circleLabel;
    private int hasRecs;
    private int showTopicList;
    private List<String> introduceImgList;
    private List<String> photoList;
    private int topic_Count;
    private String rankUrl;
    private List<LearningCommunity> extendItem;
    private int topicIndex;
    /**
     * Not transient, so a value set with setLastUpdateTime is written into the JSON and survives
     * parcelling.
     */
    private long lastUpdateTime;

    /**
     * Gson uses this no-argument constructor when parsing, so any field missing from the JSON
     * keeps its default of null, 0 or false.
     */
    public Group() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, children included, is written as one string. Its size grows with the
        // tree and with list fields such as photoList.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote. The two must stay paired,
            // since the Parcel holds nothing else for a Group.
            return GsonProvider.getGson().fromJson(in.readString(), Group.class);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public Group getParent() {
        return parent;
    }

    public void setParent(Group parent) {
        this.parent = parent;
    }

    /**
     * Returns the stored list itself, not a copy. Changes made through it change the group's tree.
     */
    public List<Group> getList() {
        return list;
    }

    /**
     * Does not set parent on the new children. Callers that need parent links must call setParent
     * on each child themselves.
     */
    public void setList(List<Group> list) {
        this.list = list;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }

    public String getQrcode_img() {
        return qrcode_img;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    /** 1 when the signed-in user is a member. */
    public int getStatus_join() {
        return status_join;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }

    public int getMem_count() {
        return mem_count;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public int getAttention() {
        return attention;
    }

    public int getExtendType() {
        return extendType;
    }

    public int getIsShow() {
        return isShow;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public int getMemberVisible() {
        return memberVisible;
    }

    public int getLockAdd() {
        return lockAdd;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public long getSign_ban_startTime() {
        return sign_ban_startTime;
    }

    public int getAutoClearStatus() {
        return autoClearStatus;
    }

    public int getMemberShowRank() {
        return memberShowRank;
    }

    public int getTopicNeedCheck() {
        return topicNeedCheck;
    }

    public int getTopicNeedCheckCount() {
        return topicNeedCheckCount;
    }

    public int getOnlyMgrScore() {
        return onlyMgrScore;
    }

    public int getShowChatRoom() {
        return showChatRoom;
    }

    public int getShowActivity() {
        return showActivity;
    }

    public int getShowPic() {
        return showPic;
    }

    public int getOnlyManagerReply() {
        return onlyManagerReply;
    }

    public int getIsShowCompanyValue() {
        return isShowCompanyValue;
    }

    public int getIsShowCircleCloud() {
        return isShowCircleCloud;
    }

    public int getIsShowCircleChat() {
        return isShowCircleChat;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setIsShowCompanyValue(int isShowCompanyValue) {
        this.isShowCompanyValue = isShowCompanyValue;
    }

    public void setShowPic(int showPic) {
        this.showPic = showPic;
    }

    public void setShowChatRoom(int showChatRoom) {
        this.showChatRoom = showChatRoom;
    }

    /**
     * Writes the isCheck field that getIsCheck reads, despite the different method name.
     */
    public void setCheck(int check) {
        this.isCheck = check;
    }

    /** 10000: a unit's own group. */
    public int getDeptId() {
        return deptId;
    }

    /** The labels the group's topics are sorted under. */
    public List<TopicTagsInfo> getCircleLabel() {
        return circleLabel;
    }

    /** How many recommended resources the group has. */
    public int getHasRecs() {
        return hasRecs;
    }

    /** 1: people outside the group may read its topics. */
    public int getShowTopicList() {
        return showTopicList;
    }

    /** The cover images; the list is changed in place when the cover changes. */
    public List<String> getIntroduceImgList() {
        // Creates the list on first use and keeps it in the field, so the method never returns
        // null. Items added through the returned list stay in the group and are parcelled with it.
        if (introduceImgList == null) {
            introduceImgList = new ArrayList<>();
        }
        return introduceImgList;
    }

    /** Photos of members, for the group's face when it has no logo. */
    public List<String> getPhotoList() {
        // Unlike getIntroduceImgList, this returns null when the server sent no list.
        return photoList;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    /** The tabs of an extended group (extendType 1). */
    public List<LearningCommunity> getExtendItem() {
        // Returns null when the server sent no items. Callers must check before iterating.
        return extendItem;
    }

    /** Where the topic tab goes among the tabs. */
    public int getTopicIndex() {
        return topicIndex;
    }

    /** When the user last saw the group's topics (ms). */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * The only field here filled locally rather than from the server; the value is stored exactly
     * as given.
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
