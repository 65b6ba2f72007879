/*
 * Holds one attachment as a kind number and an id, plus one field per kind of content: video,
 * voice, course activity, mission, chat group and topic. ChatServices.handleAttachment picks its
 * action by testing these parts in turn, video first, so which part is non-null decides what
 * happens; the kind number is tested only together with a course activity. UploadAttachment turns
 * the whole object into Gson JSON to send it in a Parcel, so these fields, underscore names
 * included, are what travels.
 */
package com.elnoren.mobile.attachment;

import com.elnoren.mobile.attachment.model.AttChatGroup;

import com.elnoren.mobile.attachment.model.AttMission;

import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;

/**
 * An attachment carried by a message or a live lesson: its type, id and the part of its type.
 */
public class Attachment {
    /**
     * handleAttachment reads 15 here, with a course activity of type 1, as a course's chat card.
     */
    private int attachmentType;
    private String cid;
    /**
     * handleAttachment tests this before every other part, so a video wins when several parts are
     * set.
     */
    private AttVideo att_video;
    private AttVoice att_voice;
    private AttChatCourse att_chat_course;
    private AttMission att_mission;
    private AttChatGroup att_chat_group;
    private com.elnoren.mobile.group.Topic att_topic;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getCid() {
        return cid;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public AttChatGroup getAtt_chat_group() {
        return att_chat_group;
    }

    public void setAtt_chat_group(AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public void setAtt_topic(com.elnoren.mobile.group.Topic att_topic) {
        this.att_topic = att_topic;
    }
}
