/*
 * Queries the live status of attachments that carry live course parameters and caches the answers
 * by attachment cid. openLiveAttachment creates a watcher for each attachment and registers its
 * callback with the live service. When a status arrives, the watcher stores it, puts itself in the
 * cache and notifies the listener. getLiveStatus reads the cached status, and release unregisters
 * watcher callbacks before clearing the cache. openedWatchers is kept as well because a watcher
 * enters the cache only after its first status arrives.
 */
package app.attachment.live;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.main.core.cache.KeyedCache;
import app.main.core.live.LiveStatusCallback;
import app.core.chat.nav.ChatNavigator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LiveAttachmentHandler extends KeyedCache<String, LiveAttachmentHandler.LiveStatusWatcher> {

    public interface LiveStatusListener {
        void onLiveStatusChanged(String cid, LiveStatus status);
    }

    public Context context;
    public LiveStatusListener listener;
    private final List<LiveStatusWatcher> openedWatchers = new ArrayList<>();

    public LiveAttachmentHandler(Context context) {
        // The context constructor uses capacity 1000 and interval 800; the int constructor leaves
        // context null.
        this(1000, 800);
        this.context = context;
    }

    public LiveAttachmentHandler(int capacity, int interval) {
        super(capacity, interval);
    }

    public void setListener(LiveStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the latest live status of one attachment and forwards changes to the listener.
     */
    public class LiveStatusWatcher {
        public LiveStatusCallback liveCallback;
        public LiveStatus status;

        public LiveStatusWatcher(final String cid) {
            liveCallback = new LiveStatusCallback() {
                @Override
                public void onLiveStatus(LiveStatus liveStatus) {
                    // Every status, including null, is stored and re-puts the watcher, so the
                    // latest answer for a cid replaces any earlier watcher for it. The listener
                    // hears only non-null statuses.
                    status = liveStatus;
                    LiveAttachmentHandler.this.put(cid, LiveStatusWatcher.this);
                    if (listener != null && liveStatus != null) {
                        listener.onLiveStatusChanged(cid, liveStatus);
                    }
                }
            };
        }
    }

    public void openLiveAttachment(Attachment attachment) {
        // Attachments with no course part, or with a course that has no live params, are skipped.
        if (attachment == null || attachment.getAtt_chat_course() == null) return;
        LiveParams liveParams = attachment.getAtt_chat_course().getLiveParams(LiveParams.class);
        if (liveParams != null) {
            String cid = attachment.getCid();
            // Opening the same cid twice makes two watchers. Whichever answers last holds the
            // cache entry, and both stay in openedWatchers for release.
            LiveStatusWatcher watcher = new LiveStatusWatcher(cid);
            openedWatchers.add(watcher);
            ChatNavigator.getLiveService().queryStatus(liveParams, watcher.liveCallback);
        }
    }

    public void openLiveAttachments(List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                openLiveAttachment(attachment);
            }
        }
    }

    public LiveStatus getLiveStatus(String cid) {
        // Null when no watcher is cached for cid, which includes the time before its first status
        // arrives.
        LiveStatusWatcher watcher = get(cid);
        if (watcher != null) {
            return watcher.status;
        }
        return null;
    }

    @Override
    public void release() {
        // Callbacks are removed before super.release(), while getValues() still lists the cached
        // watchers; watchers not cached yet or already replaced are removed as well.
        Set<LiveStatusWatcher> watchers = new LinkedHashSet<>(getValues());
        // The set merges cached and opened watchers, so a watcher found in both has its callback
        // removed once.
        watchers.addAll(openedWatchers);
        openedWatchers.clear();
        for (LiveStatusWatcher watcher : watchers) {
            ChatNavigator.getLiveService().removeCallback(watcher.liveCallback);
        }
        super.release();
    }
}
