/*
 * A static registry through which other code reaches chat features: the group chat list, the
 * member selector, attachment handling and uploads, and live lesson status. Each entry starts as a
 * do-nothing implementation, so a caller that asks before register or registerAttachments runs
 * gets no effect rather than a null. The register methods swap in the real implementations.
 */
package app.core.chat.nav;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.NoteImage;

import app.main.core.live.LiveStatusCallback;

/**
 * The entries to the chat screens and services that other parts use: the chat module registers them
 * (com.elnoren.mobile.chat.ChatServices, when the application starts).
 */
public class ChatNavigator {
    public interface GroupChatList {
        void openGroupChatList(Activity activity, Fragment fragment, Bundle args, int requestCode);
    }

    public interface MemberSelector {
        void openMemberSelector(Activity activity, Fragment fragment, Bundle args, int requestCode);
    }

    /**
     * Do-nothing defaults; register replaces both together.
     */
    private static GroupChatList groupChatList = (activity, fragment, args, requestCode) -> { };
    private static MemberSelector memberSelector = (activity, fragment, args, requestCode) -> { };

    /**
     * Replaces both entries at once; a null argument is stored as given, and the matching getter
     * then returns null.
     */
    public static void register(GroupChatList list, MemberSelector selector) {
        groupChatList = list;
        memberSelector = selector;
    }

    public static GroupChatList getGroupChatList() {
        return groupChatList;
    }

    public static MemberSelector getMemberSelector() {
        return memberSelector;
    }

    /** Opens attachments, and loads the playable form of a video attachment (null: none). */
    public interface AttachmentService {
        void handleAttachment(Context context, Attachment attachment);

        LiveData<Attachment> loadVideo(Context context, Attachment attachment);
    }

    public interface AttachmentUploader {
        void upload(UploadAttachment attachment);
    }

    public interface ImageUploader {
        void upload(NoteImage image);
    }

    /** Asks for live lessons' status; the callback hears it until removed. */
    public interface LiveService {
        void queryStatus(LiveParams params, LiveStatusCallback callback);

        void removeCallback(LiveStatusCallback callback);
    }

    /**
     * Default until registerAttachments runs: it opens nothing, and loadVideo returns null, the
     * same answer as a video with no playable form, so callers get null LiveData before
     * registration.
     */
    private static AttachmentService attachmentService = new AttachmentService() {
        @Override
        public void handleAttachment(Context context, Attachment attachment) {
        }

        @Override
        public LiveData<Attachment> loadVideo(Context context, Attachment attachment) {
            return null;
        }
    };
    private static AttachmentUploader attachmentUploader = attachment -> { };
    private static ImageUploader imageUploader = image -> { };
    /**
     * Default that neither queries nor removes, so a callback handed to it before registration
     * never hears anything.
     */
    private static LiveService liveService = new LiveService() {
        @Override
        public void queryStatus(LiveParams params, LiveStatusCallback callback) {
        }

        @Override
        public void removeCallback(LiveStatusCallback callback) {
        }
    };

    /**
     * Sets all four attachment and live entries in one call; none can be replaced alone, so a
     * later call overwrites every earlier value.
     */
    public static void registerAttachments(AttachmentService service, AttachmentUploader uploader, ImageUploader images, LiveService live) {
        attachmentService = service;
        attachmentUploader = uploader;
        imageUploader = images;
        liveService = live;
    }

    public static AttachmentService getAttachmentService() {
        return attachmentService;
    }

    public static AttachmentUploader getAttachmentUploader() {
        return attachmentUploader;
    }

    public static ImageUploader getImageUploader() {
        return imageUploader;
    }

    public static LiveService getLiveService() {
        return liveService;
    }
}
