package app.core.upload;

import android.content.Context;
import android.net.Uri;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;


/**
 * Makes a video attachment, ready for upload, of a video the user recorded or picked.
 */
public class VideoAttachmentUtil {
    /** The attachment (type 29, a video) of the video at uri, under id; source tells where it came from. */
    public static UploadAttachment createUploadAttachment(Context context, Uri uri, String id, int source) {
        String path = "file".equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : uri.toString();
        AttVideo video = new AttVideo();
        video.setObjectId(id);
        video.setFile_path(path);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(video);
        return new UploadAttachment(attachment);
    }
}
