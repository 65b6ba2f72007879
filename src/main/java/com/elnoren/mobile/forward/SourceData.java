/*
 * Describes what is being shared, tagged by sourceType, and holds the objects for that type. It is
 * Serializable, but four fields are transient: the topic, the group, the chat attachment and the
 * attachment list. Those four come back null after Java serialization, for example after passing
 * through an Intent extra. appDownLoadObj, attChatGroup and attClassQRCodeInfo are serialized with
 * the object.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.attachment.model.AppDownLoadObj;

import java.io.Serializable;

/**
 * What is shared, by type (24 an app download link).
 */
public class SourceData implements Serializable {
    /**
     * Has a setter but no getter in this class.
     */
    private int sourceType;
    /**
     * Not transient, so it is written with the object. It must hold a Serializable value or null,
     * otherwise writing throws NotSerializableException.
     */
    private AppDownLoadObj appDownLoadObj;

    /**
     * Also serialized with the object. It has a getter and setter, while attClassQRCodeInfo below
     * has only a setter.
     */
    private com.elnoren.mobile.attachment.model.AttChatGroup attChatGroup;
    private com.elnoren.mobile.attachment.model.AttClassQRCodeInfo attClassQRCodeInfo;
    /**
     * Transient fields are skipped by Java serialization. Code that reads these after a round trip
     * must cope with null.
     */
    private transient com.elnoren.mobile.group.Topic topic;
    private transient com.elnoren.mobile.group.Group group;
    private transient com.elnoren.mobile.attachment.Attachment chatAttachment;
    /**
     * Holds the list itself with no copy, so changes made through getAttachments show in this
     * object.
     */
    private transient java.util.ArrayList<com.elnoren.mobile.attachment.Attachment> attachments;

    public com.elnoren.mobile.attachment.model.AttChatGroup getAttChatGroup() {
        return attChatGroup;
    }

    public void setAttChatGroup(com.elnoren.mobile.attachment.model.AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public void setAttClassQRCodeInfo(com.elnoren.mobile.attachment.model.AttClassQRCodeInfo attClassQRCodeInfo) {
        this.attClassQRCodeInfo = attClassQRCodeInfo;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public AppDownLoadObj getAppDownLoadObj() {
        return appDownLoadObj;
    }

    public void setAppDownLoadObj(AppDownLoadObj appDownLoadObj) {
        this.appDownLoadObj = appDownLoadObj;
    }

    public void setTopic(com.elnoren.mobile.group.Topic topic) {
        this.topic = topic;
    }

    public void setGroup(com.elnoren.mobile.group.Group group) {
        this.group = group;
    }

    public com.elnoren.mobile.attachment.Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(com.elnoren.mobile.attachment.Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public java.util.ArrayList<com.elnoren.mobile.attachment.Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(java.util.ArrayList<com.elnoren.mobile.attachment.Attachment> attachments) {
        this.attachments = attachments;
    }
}
