/*
 * Exercises recent-record handling under Robolectric against a local StubServer, with a test user
 * signed in before each test. Every test triggers ResourceSyncManager.sync and then reads the
 * outcome in one of two ways: from the repository's LiveData through await, or straight from
 * RecentRecordDao under the key "100001". Most tests wait for a RecordRefreshEvent to arrive in
 * refreshes before reading, since that event is the only completion signal they observe. The
 * server's JSON data is read directly to check what reached it.
 */
package recent.records;

import com.elnoren.mobile.TestApp;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.Looper;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.core.base.net.ApiResult;
import app.home.api.events.RecordRefreshEvent;
import app.recent.RecentRecordManager;
import app.recent.ResourceSyncManager;
import app.resource.db.RecentRecordDao;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Records from the local store (pin, delete) and record sync against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecentRecordsTest {
    private StubServer server;
    private Context context;
    /**
     * Holds every RecordRefreshEvent posted while this instance is registered; the tests use it
     * only as a non-empty flag after sync.
     */
    private final List<RecordRefreshEvent> refreshes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        TestApp.signIn("13800000001", "study123");
        // Registration has to come before any sync, because a refresh posted earlier would never
        // reach this list and waitFor would wait in vain.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // JUnit makes a new instance for each test, so unregistering keeps this discarded instance
        // from collecting events that later tests trigger.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posts the event, which may
     * not be the test thread.
     */
    @Subscribe
    public void onRefresh(RecordRefreshEvent event) {
        refreshes.add(event);
    }

    @Test
    public void serverRecordIsListedPinnedAndDeletedLocallyAndOnServer() throws Exception {
        ResourceSyncManager.getInstance().sync(context);
        TestApp.waitFor(() -> !refreshes.isEmpty());
        RecentRecordRepository records = RecentRecordRepository.getInstance();
        // The record first arrives through sync, and it starts unpinned with a top sign of 0.
        ResourceLog notice = find(await(records.loadMergedRecords(context, 10, 4)), "app-notice");
        assertEquals(0, notice.getTopSign());

        // Pinning is checked three ways: this call yields 1, the reloaded record's top sign
        // becomes 1, and the record moves to index 0.
        assertEquals(1, (int) await(records.getRecordOrder(context, notice)));
        List<ResourceLog> pinned = await(records.loadMergedRecords(context, 10, 4));
        assertEquals(1, find(pinned, "app-notice").getTopSign());
        assertEquals("app-notice", pinned.get(0).getKey());

        // Removal is checked on both sides: locally here, then on the server, and line by line
        // below against the merged list and the server's raw JSON.
        assertTrue(await(records.removeRecord(context, notice)));
        assertTrue(await(RecentRemoteRepository.getInstance().deleteRecord(notice)).isSuccess());
        assertEquals(null, find(await(records.loadMergedRecords(context, 10, 4)), "app-notice"));
        // A substring test on the JSON text of the server's "recent" array for "100001".
        assertFalse(server.data.getAsJsonObject("recent").getAsJsonArray("100001").toString().contains("app-notice"));
    }

    @Test
    public void syncUploadsLocalRowsAndStoresTheServerListOnce() throws Exception {
        // The local row exists before sync, so the stored list must hold it alongside the server's
        // rows.
        assertTrue(RecentRecordManager.getInstance().addNewRecord(context, RecentRecordManager.toResourceLog(context, mail())));
        ResourceSyncManager.getInstance().sync(context);
        TestApp.waitFor(() -> !refreshes.isEmpty());

        List<String> keys = new ArrayList<>();
        for (ResourceLog log : RecentRecordDao.getInstance(context).getUserRecords("100001")) {
            keys.add(log.getKey());
        }
        // An exact string match, so a duplicated key or a different order fails this just as a
        // missing row does.
        assertEquals("[app-mail, app-notice, course-501]", keys.toString());
    }

    @Test
    public void failedUploadKeepsLocalRows() throws Exception {
        assertTrue(RecentRecordManager.getInstance().addNewRecord(context, RecentRecordManager.toResourceLog(context, mail())));
        // Stopping the server first makes the upload fail.
        server.stop();
        ResourceSyncManager.getInstance().sync(context);
        // There is no refresh event to wait for here, so the test lets about one second pass in 20
        // steps of 50 ms, draining the main looper each time so that posted work runs.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A count of 1 means the added row survived and no server rows were merged in.
        assertEquals(1, RecentRecordDao.getInstance(context).countRecords("100001"));
        JsonArray onServer = server.data.getAsJsonObject("recent").getAsJsonArray("100001");
        assertFalse(onServer.toString().contains("app-mail"));
    }

    private static Resource mail() {
        Resource resource = new Resource();
        resource.setCataid("100000001");
        resource.setKey("app-mail");
        resource.setContent("{\"name\":\"邮箱\"}");
        return resource;
    }

    private static ResourceLog find(List<ResourceLog> logs, String key) {
        for (ResourceLog log : logs) {
            if (key.equals(log.getKey())) {
                return log;
            }
        }
        return null;
    }

    /** The first value the LiveData delivers that is not a loading state. */
    private static <T> T await(LiveData<T> liveData) throws InterruptedException {
        // A later emission overwrites an earlier one, so the result is the latest non-loading
        // value seen when the wait ends.
        AtomicReference<T> value = new AtomicReference<>();
        // The observer is never removed, so it stays attached after await returns.
        liveData.observeForever(v -> {
            // Values that are not ApiResult pass straight through; ApiResult values are skipped
            // while they are still loading.
            if (!(v instanceof ApiResult && ((ApiResult<?>) v).isLoading())) {
                value.set(v);
            }
        });
        // A null emission counts as no value yet, so LiveData that only ever delivers null keeps
        // waitFor waiting.
        TestApp.waitFor(() -> value.get() != null);
        return value.get();
    }

}
