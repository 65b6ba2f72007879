/*
 * Runs the invite-code repository against a fresh stub server and a signed-in test account in each
 * test. The query helper hands the repository a callback, then polls the main looper until a reply
 * arrives. The observe calls are tied to a lifecycle owner that stays resumed, so their results
 * arrive as soon as they are posted. One test takes a code through verify, listing as active, and
 * quit. The other feeds a raw JSON body straight to the result parser, with no server involved.
 */
package e.g.v.l2.homeapi;

import com.elnoren.mobile.TestApp;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;

import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.model.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import app.core.base.net.ApiResult;
import app.platform.base.network.converter.TMsgListLoader;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {
    private StubServer server;
    /**
     * The registry is marked RESUMED in its initializer, so observers registered with this owner
     * get values at once and are never paused for the rest of the test.
     */
    private final LifecycleOwner owner = new LifecycleOwner() {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        {
            registry.markState(Lifecycle.State.RESUMED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000003", "study789");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 100 times with a 50 ms sleep, about five seconds in all. It idles the main
     * looper each round so posted callbacks can run, and fails through assertNotNull if the value
     * is still null after the last round.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100 && value.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(value.get());
        return value.get();
    }

    private InviteCodeData query() throws InterruptedException {
        AtomicReference<Data<InviteCodeData>> reply = new AtomicReference<>();
        // The failure callback turns any error into an AssertionError, so a failed query is not
        // silently left as a null reply.
        InviteCodeRepository.getInstance().queryInviteCode("100003", new TMsgListLoader<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Data<InviteCodeData> result) {
                reply.set(result);
            }

            @Override
            public void onFailure(Throwable e) {
                throw new AssertionError(e);
            }
        });
        // await has already asserted that the Data wrapper is non-null, so only its payload is
        // returned.
        return await(reply::get).getData();
    }

    @Test
    public void verifiedCodeBecomesTheActiveCodeUntilQuit() throws Exception {
        assertTrue(query().getList().isEmpty());

        AtomicReference<ApiResult<InviteCodeResult>> verified = new AtomicReference<>();
        InviteCodeRepository.getInstance().observeInviteVerify(owner, "ELN2024", 1, 0, 0,
                r -> verified.set(r.isLoading() ? null : r));
        assertEquals(1, await(verified::get).getData().getResult());

        // Right after verifying, the listing holds exactly that one code, with its web address and
        // an active flag of 1.
        InviteCodeData codes = query();
        assertEquals(1, codes.getList().size());
        assertEquals("ELN2024", codes.getList().get(0).getInvitecode());
        assertEquals("https://unit.example/1001", codes.getList().get(0).getWeburl());
        assertEquals(1, codes.getList().get(0).getIsActive());

        AtomicReference<ApiResult<Data>> quit = new AtomicReference<>();
        // Quitting uses the same owner and the same null-while-loading rule. It empties the
        // listing again, so the test ends in the state it began in.
        InviteCodeRepository.getInstance().observeQuitInvite(owner, "ELN2024", r -> quit.set(r.isLoading() ? null : r));
        assertEquals(1, await(quit::get).getData().getResult());
        assertTrue(query().getList().isEmpty());
    }

    @Test
    public void resultWithoutDataKeepsItsCodeAndMessage() throws Exception {
        // The body carries result and msg but no data key. The parser must keep the code 2 and the
        // message and leave data null instead of failing.
        InviteCodeResult result = new InviteCodeResultParser().convert(ResponseBody.create(
                MediaType.parse("application/json"), "{\"result\":2,\"msg\":\"请完善信息\"}"));
        assertEquals(2, result.getResult());
        assertEquals("请完善信息", result.getMsg());
        assertNull(result.getData());
    }
}
