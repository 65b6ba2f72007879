/*
 * Wraps a list of attachments as a single object; the constructor keeps the passed list itself,
 * not a copy.
 */
package live.model;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

public class AttachmentList {
    public ArrayList<Attachment> attachments;

    public AttachmentList(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
