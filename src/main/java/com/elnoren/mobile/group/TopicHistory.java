/*
 * Plain holder for a draft stored on the device: every method reads or writes a single field, and
 * no method does more. Attachments, tags and label_list are kept as single strings, so whoever
 * saves or loads a draft turns lists into text and back; this class parses nothing. Content is
 * held in three separate fields, content, rtfContent and noteContent, and nothing here decides
 * which one is current or keeps them in step.
 */
package com.elnoren.mobile.group;

/**
 * A topic draft kept on the device: what was written, for which group, and whether it was saved normally.
 */
public class TopicHistory {
    private String uuid;
    private String uid;
    private String groupId;
    private String groupBBSId;
    private String title;
    /**
     * The two times are set independently, so setUpdateTime leaves createTime as it was; the
     * caller sets both on a new draft.
     */
    private long createTime;
    private long updateTime;
    private String content;
    /**
     * An int rather than a boolean, and setting it clears neither content field.
     */
    private int isRtf;
    private String rtfContent;
    private String noteContent;
    private String attachments;
    private String tags;
    private String label_list;
    /**
     * Also an int; its value is stored exactly as given, with no check.
     */
    private int isNormalSave;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getRtfContent() {
        return rtfContent;
    }

    public void setRtfContent(String rtfContent) {
        this.rtfContent = rtfContent;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getLabel_list() {
        return label_list;
    }

    public void setLabel_list(String label_list) {
        this.label_list = label_list;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }
}
