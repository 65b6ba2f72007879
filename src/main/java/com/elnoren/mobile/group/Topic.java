/*
 * Holds one topic with its author, text, images, attachments, labels, counters and the reader's
 * rights, mostly through plain getters and setters. To cross a Parcel, writeToParcel turns it into
 * a single JSON string with the shared Gson, and CREATOR rebuilds it with fromJson. Nested objects
 * such as Group, EditorData, Attachment, TopicTagsInfo and UserAuth therefore travel inside that
 * string, not through their own parcel code. isActiveTopic derives its answer from the first
 * attachment alone.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import java.util.ArrayList;
import java.util.List;
import lib.json.GsonProvider;

/**
 * A topic of a group as the server lists it: author, text, images and attachments, labels, the reader's flags
 * (read, praised) and the moderation flags (top, choice = essence). Parcelled as its JSON.
 */
public class Topic implements Parcelable {
    /**
     * Gson reads and writes each field by its name, so renaming any field here changes its key in
     * the parcelled JSON, and a value written under the old name is not read back.
     */
    private long id;
    private String uuid;
    private String bbsid;
    private String title;
    private String content;
    private Group group;
    private String create_puid;
    private int createrId;
    private String createrName;
    private String photo;
    private long create_time;
    private long update_time;
    private EditorData editorData;
    private List<TopicImage> content_imgs;
    private String tags;
    /**
     * Declared as ArrayList rather than List, matching its getter and setter; isActiveTopic looks
     * at index 0 only.
     */
    private ArrayList<Attachment> attachment;
    private int alreadlyRead;
    private List<TopicTagsInfo> label;
    private UserAuth userAuth;
    private int top;
    private int choice;
    private String lastReply;
    private int reply_count;
    /**
     * Both the praise flag and the count have setters, and nothing here ties one to the other, so
     * a caller that changes isPraise locally also has to adjust praise_count itself.
     */
    private int isPraise;
    private int praise_count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public void setCreate_puid(String create_puid) {
        this.create_puid = create_puid;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    public List<TopicTagsInfo> getLabel() {
        return label;
    }

    public void setLabel(List<TopicTagsInfo> label) {
        this.label = label;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public String getLastReply() {
        return lastReply;
    }

    public void setLastReply(String lastReply) {
        this.lastReply = lastReply;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    /** An activity topic: its first attachment carries a mission. */
    public boolean isActiveTopic() {
        // The checks run left to right, so each step only runs once the ones before it have
        // passed. A null list, an empty list, a null first entry or a first entry with a null
        // att_mission each give false. For example, [plain file, file with mission] gives false
        // because only index 0 is checked, while [file with mission] gives true.
        return attachment != null && !attachment.isEmpty() && attachment.get(0) != null && attachment.get(0).getAtt_mission() != null;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored and the whole object, nested lists included, becomes one
        // string. A topic with long content or many attachments therefore makes a large parcel,
        // which counts against the Binder transaction limit when sent in an Intent.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            // Reads back the single string written above. The result is a new Topic built by Gson,
            // not the written instance, so later changes to one do not show in the other.
            return GsonProvider.getGson().fromJson(in.readString(), Topic.class);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
