/*
 * A process-wide LRU cache of parsed attachments keyed by message id. Once it holds 200 entries,
 * adding one drops the least recently used.
 */
package app.core.mobile.chat.helper;

import android.util.LruCache;

import com.elnoren.mobile.attachment.Attachment;

/**
 * The parsed attachments of messages, by message id (the latest 200).
 */
public class AttachmentCache {
    private static final AttachmentCache INSTANCE = new AttachmentCache();
    /**
     * Entries use the default size of one each, so 200 is a count of attachments.
     */
    private final LruCache<String, Attachment> cache = new LruCache<>(200);

    public static AttachmentCache getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the id was never stored or has been evicted. LruCache rejects null keys
     * and null values.
     */
    public Attachment get(String msgId) {
        return cache.get(msgId);
    }

    public void put(String msgId, Attachment attachment) {
        cache.put(msgId, attachment);
    }
}
