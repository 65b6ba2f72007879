/*
 * Checks two attachment handlers against services registered with ChatNavigator. One service
 * records every attachment it is asked to handle; the other keeps live-status callbacks so the
 * test can answer them itself. The first test gives AttachmentRemoveCallback a parsed result, an
 * empty one and a malformed one. The second opens a live attachment and a plain one through
 * LiveAttachmentHandler, then follows its status cache and its release. Each test calls register
 * first, because the handlers reach these services only through the navigator.
 */
package app.attachment;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.NoteImage;

import app.attachment.handler.AttachmentPresenter;
import app.attachment.handler.AttachmentRemoveCallback;
import app.attachment.live.LiveAttachmentHandler;
import app.core.chat.nav.ChatNavigator;
import app.core.mobile.attachment.AttachmentParser;
import app.main.core.live.LiveStatusCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AttachmentHandlersTest {
    /**
     * Attachments the registered service was asked to handle, in the order of the calls.
     */
    private final List<Attachment> handled = new ArrayList<>();
    /**
     * Callbacks still waiting for a live status. The release call must empty this list through
     * removeCallback.
     */
    private final List<LiveStatusCallback> liveCallbacks = new ArrayList<>();

    private void register() {
        ChatNavigator.registerAttachments(new ChatNavigator.AttachmentService() {
            public void handleAttachment(Context context, Attachment attachment) { handled.add(attachment); }
            public LiveData<Attachment> loadVideo(Context context, Attachment attachment) { return null; }
        }, (UploadAttachment a) -> { }, (NoteImage i) -> { }, new ChatNavigator.LiveService() {
            public void queryStatus(LiveParams params, LiveStatusCallback callback) { liveCallbacks.add(callback); }
            public void removeCallback(LiveStatusCallback callback) { liveCallbacks.remove(callback); }
        });
    }

    @Test
    public void loadedAttachmentIsPassedOnParsedOrAsAskedWhenTheResultIsEmptyOrBroken() {
        register();
        AttachmentPresenter presenter = new AttachmentPresenter(RuntimeEnvironment.getApplication());
        // The asked attachment and the returned one share a type and differ only by cid, so the
        // assertions can tell which one was passed on.
        Attachment asked = AttachmentParser.parse("{\"cid\":\"a1\",\"attachmentType\":29}");
        new AttachmentRemoveCallback(presenter, asked).onResult("{\"cid\":\"a2\",\"attachmentType\":29}");
        // Both an empty result and a malformed JSON string fall back to the asked attachment
        // itself; assertSame checks that it is the same object.
        new AttachmentRemoveCallback(presenter, asked).onResult("");
        new AttachmentRemoveCallback(presenter, asked).onResult("{broken");
        assertEquals("a2", handled.get(0).getCid());
        assertSame(asked, handled.get(1));
        assertSame(asked, handled.get(2));
    }

    @Test
    public void liveStatusIsCachedPerAttachmentAndPassedOn() {
        register();
        LiveAttachmentHandler handler = new LiveAttachmentHandler(RuntimeEnvironment.getApplication());
        List<String> changed = new ArrayList<>();
        handler.setListener((cid, status) -> changed.add(cid));
        // Only the attachment that carries course live parameters starts a status query; the plain
        // one adds no callback, which is why the count is 1.
        handler.openLiveAttachment(AttachmentParser.parse("{\"cid\":\"live1\",\"att_chat_course\":{\"liveParams\":{}}}"));
        handler.openLiveAttachment(AttachmentParser.parse("{\"cid\":\"plain\"}"));
        assertEquals(1, liveCallbacks.size());
        assertNull(handler.getLiveStatus("live1"));

        LiveStatus status = new LiveStatus();
        // Answering the kept callback stores the status under the attachment's cid and notifies
        // the listener once with that cid.
        liveCallbacks.get(0).onLiveStatus(status);
        assertSame(status, handler.getLiveStatus("live1"));
        assertEquals("[live1]", changed.toString());
        // Releasing the handler removes its pending callback from the live service.
        handler.release();
        assertEquals(0, liveCallbacks.size());
    }
}
